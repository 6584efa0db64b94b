/*
 * Holds a ticker's quote and trade state and writes it as KEY=value text through
 * TSQBean.keyValueBytes, sharing that format and, where a field matches, TSQBean's keys.
 * com.vallatro.bean.QTMessageBean extends this class and prints the same text. The last trade date
 * can be set from its parts or as a Timestamp; the other members are plain accessors.
 */
package ntp.bean;

import com.vallatro.bean.TSQBean;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ticker's quote and trade state as a CPD publishes it.
 */
public class QTCPDMessageBean {

	/**
	 * ticker and systemTicker are written as TK and ST. A null value simply drops its line.
	 */
	private String ticker;
	private String systemTicker;
	/**
	 * The prices are primitive doubles that read 0.0 until set, so an unset price cannot be told
	 * from a zero one. Nothing keeps changePrice or percentChange in step with lastPrice and
	 * lastClosedPrice.
	 */
	private double lastPrice;
	private double askPrice;
	private double bidPrice;
	private double openPrice;
	private double dayHigh;
	private double dayLow;
	private double changePrice;
	private double percentChange;
	private double lastClosedPrice;
	private double openPriceRange1;
	private double openPriceRange2;
	/**
	 * The sizes and volumes are longs that read 0 until set.
	 */
	private long askSize;
	private long bidSize;
	private long volume;
	private long lastTradeVolume;
	/**
	 * VWAP is kept as text and written under VW exactly as given, unlike TSQBean's Double vwap.
	 */
	private String VWAP;
	private String exchangeCode;
	private String exchangeId;
	private String marketCenter;
	private String askExchangeCode;
	private String bidExchangeCode;
	private String lastTradeTime;
	private String tradeDate;
	/**
	 * This is the only Timestamp field. It stays null when setLastTradeDate gets a year of 0.
	 */
	private Timestamp lastTradeDate;
	private String limitUpDown;
	/** Reg SHO flag */
	private boolean tickFlag;
	/** halted */
	private boolean unabridged;

	/**
	 * The bean as text: one KEY=value pair a line for each field that is set (the codes of
	 * com.vallatro.bean.TSQBean where the field is the same).
	 */
	public byte[] toByteArray() {
		// The primitive fields box into a Double, Long or Boolean that is never null, so they are
		// always written, as 0.0, 0 or false when never set. Only the String fields and
		// lastTradeDate can drop out. For example, a bean with only ticker AAPL set still yields
		// LP=0.0, LV=0, TV=0 and the other numeric lines after TK=AAPL.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("TK", ticker);
		m.put("ST", systemTicker);
		m.put("LP", lastPrice);
		m.put("LV", lastTradeVolume);
		// TV holds volume here, the same key TSQBean uses for totalVolume.
		m.put("TV", volume);
		m.put("OP", openPrice);
		m.put("HI", dayHigh);
		m.put("LO", dayLow);
		m.put("CH", changePrice);
		m.put("PC", percentChange);
		m.put("CL", lastClosedPrice);
		m.put("VW", VWAP);
		m.put("BP", bidPrice);
		m.put("BS", bidSize);
		m.put("BC", bidExchangeCode);
		m.put("AP", askPrice);
		m.put("AS", askSize);
		m.put("AC", askExchangeCode);
		m.put("R1", openPriceRange1);
		m.put("R2", openPriceRange2);
		m.put("EC", exchangeCode);
		m.put("EX", exchangeId);
		m.put("MC", marketCenter);
		m.put("TD", tradeDate);
		m.put("LT", lastTradeTime);
		// LD is written by Timestamp.toString, in the form yyyy-mm-dd hh:mm:ss.fffffffff.
		m.put("LD", lastTradeDate);
		m.put("LU", limitUpDown);
		// The two flags appear under SH and HL as true or false.
		m.put("SH", tickFlag);
		m.put("HL", unabridged);
		return TSQBean.keyValueBytes(m);
	}

	/** A year of 0 means no trade date. */
	public void setLastTradeDate(int year, int month, int day, int hour, int minute, int second, int millis) {
		// millis is scaled to nanoseconds, so 250 becomes 250,000,000. LocalDateTime.of throws
		// DateTimeException for a part out of range, such as month 13 or millis of 1000 or more.
		// Timestamp.valueOf reads the resulting date-time in the JVM's default time zone.
		lastTradeDate = year == 0 ? null : Timestamp.valueOf(LocalDateTime.of(year, month, day, hour, minute, second, millis * 1000000));
	}

	/**
	 * This setter stores the given Timestamp as it is and accepts null, so the year-0 rule of the
	 * other overload does not apply.
	 */
	public Timestamp getLastTradeDate() { return lastTradeDate; }
	public void setLastTradeDate(Timestamp lastTradeDate) { this.lastTradeDate = lastTradeDate; }
	public String getTicker() { return ticker; }
	public void setTicker(String ticker) { this.ticker = ticker; }
	public String getSystemTicker() { return systemTicker; }
	public void setSystemTicker(String systemTicker) { this.systemTicker = systemTicker; }
	public double getLastPrice() { return lastPrice; }
	public void setLastPrice(double lastPrice) { this.lastPrice = lastPrice; }
	public double getAskPrice() { return askPrice; }
	public void setAskPrice(double askPrice) { this.askPrice = askPrice; }
	public double getBidPrice() { return bidPrice; }
	public void setBidPrice(double bidPrice) { this.bidPrice = bidPrice; }
	public double getOpenPrice() { return openPrice; }
	public void setOpenPrice(double openPrice) { this.openPrice = openPrice; }
	public double getDayHigh() { return dayHigh; }
	public void setDayHigh(double dayHigh) { this.dayHigh = dayHigh; }
	public double getDayLow() { return dayLow; }
	public void setDayLow(double dayLow) { this.dayLow = dayLow; }
	public double getChangePrice() { return changePrice; }
	public void setChangePrice(double changePrice) { this.changePrice = changePrice; }
	public double getPercentChange() { return percentChange; }
	public void setPercentChange(double percentChange) { this.percentChange = percentChange; }
	public double getLastClosedPrice() { return lastClosedPrice; }
	public void setLastClosedPrice(double lastClosedPrice) { this.lastClosedPrice = lastClosedPrice; }
	public double getOpenPriceRange1() { return openPriceRange1; }
	public void setOpenPriceRange1(double openPriceRange1) { this.openPriceRange1 = openPriceRange1; }
	public double getOpenPriceRange2() { return openPriceRange2; }
	public void setOpenPriceRange2(double openPriceRange2) { this.openPriceRange2 = openPriceRange2; }
	public long getAskSize() { return askSize; }
	public void setAskSize(long askSize) { this.askSize = askSize; }
	public long getBidSize() { return bidSize; }
	public void setBidSize(long bidSize) { this.bidSize = bidSize; }
	public long getVolume() { return volume; }
	public void setVolume(long volume) { this.volume = volume; }
	public long getLastTradeVolume() { return lastTradeVolume; }
	public void setLastTradeVolume(long lastTradeVolume) { this.lastTradeVolume = lastTradeVolume; }
	public String getVWAP() { return VWAP; }
	public void setVWAP(String VWAP) { this.VWAP = VWAP; }
	public String getExchangeCode() { return exchangeCode; }
	public void setExchangeCode(String exchangeCode) { this.exchangeCode = exchangeCode; }
	public String getExchangeId() { return exchangeId; }
	public void setExchangeId(String exchangeId) { this.exchangeId = exchangeId; }
	public String getMarketCenter() { return marketCenter; }
	public void setMarketCenter(String marketCenter) { this.marketCenter = marketCenter; }
	public String getAskExchangeCode() { return askExchangeCode; }
	public void setAskExchangeCode(String askExchangeCode) { this.askExchangeCode = askExchangeCode; }
	public String getBidExchangeCode() { return bidExchangeCode; }
	public void setBidExchangeCode(String bidExchangeCode) { this.bidExchangeCode = bidExchangeCode; }
	public String getLastTradeTime() { return lastTradeTime; }
	public void setLastTradeTime(String lastTradeTime) { this.lastTradeTime = lastTradeTime; }
	public String getTradeDate() { return tradeDate; }
	public void setTradeDate(String tradeDate) { this.tradeDate = tradeDate; }
	public String getLimitUpDown() { return limitUpDown; }
	public void setLimitUpDown(String limitUpDown) { this.limitUpDown = limitUpDown; }
	/**
	 * The flag accessors are named differently: getTickFlag for tickFlag but isUnabridged for
	 * unabridged. Both read and write their field with no checks.
	 */
	public boolean getTickFlag() { return tickFlag; }
	public void setTickFlag(boolean tickFlag) { this.tickFlag = tickFlag; }
	public boolean isUnabridged() { return unabridged; }
	public void setUnabridged(boolean unabridged) { this.unabridged = unabridged; }
}
