package ntp.tsqdb.bean;

/**
 * The TSQ DB record of one trade or quote: the time-and-sales bean with the fields the day tables
 * and the ComStock cache add (exchange sequence and session, correction flag, rtl). A type of its
 * own beside com.vallatro.bean.TSQBean, which TSQDBIntializer converts from.
 */
public class TSQBean extends com.vallatro.bean.TSQBean {

	public static final Short TYPE_MARKET_MAKER = Short.valueOf((short) 5);
	public static final Short CORRECTION_TRADE = Short.valueOf((short) 1);
	/** the vwap_flag column of the day tables */
	public static final Short INCLUDE_IN_VWAP = Short.valueOf((short) 1);
	public static final Short EXCLUDE_IN_VWAP = Short.valueOf((short) 0);

	private Integer exchangeSequence;
	private Integer exchangeSessionID;
	private Short tradeCorrectionIndicator;
	private Long rtl;
	private TSQBean child;

	public Integer getExchangeSequence() { return exchangeSequence; }
	public void setExchangeSequence(Integer exchangeSequence) { this.exchangeSequence = exchangeSequence; }
	public Integer getExchangeSessionID() { return exchangeSessionID; }
	public void setExchangeSessionID(Integer exchangeSessionID) { this.exchangeSessionID = exchangeSessionID; }
	public Short getTradeCorrectionIndicator() { return tradeCorrectionIndicator; }
	public void setTradeCorrectionIndicator(Short tradeCorrectionIndicator) { this.tradeCorrectionIndicator = tradeCorrectionIndicator; }
	public Long getRtl() { return rtl; }
	public void setRtl(Long rtl) { this.rtl = rtl; }
	public void setChild(TSQBean child) { this.child = child; }

	/** the fields that are set, KEY=value separated by blanks (see getBytes) */
	public String toString() {
		return new String(getBytes(), java.nio.charset.StandardCharsets.UTF_8).trim().replace('\n', ' ');
	}
}
