package ntp.market.stat;

import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.util.CPDProperty;

/**
 * The market statistics. The tickers traded today are kept in a set and appended, one a line, to
 * the file TRADED_TICKERS_FILE of cpd.properties. Each traded ticker's latest update (last price,
 * previous close, volume, market centre, price tick) makes the statistics of its market centre:
 * advances, declines and unchanged (last against the previous close), their volume, and the tick
 * (the tickers whose last tick was up, '+', less those down, '-').
 */
public class MarketStatUpdater {

	private static MarketStatUpdater instance = new MarketStatUpdater();
	private Set<String> tradedTickers = ConcurrentHashMap.newKeySet();
	private Map<String, QTCPDMessageBean> latest = new ConcurrentHashMap<String, QTCPDMessageBean>();
	private Map<String, Character> ticks = new ConcurrentHashMap<String, Character>();

	private MarketStatUpdater() {}

	public static MarketStatUpdater getInstance() {
		return instance;
	}

	public boolean isTradedTicker(String ticker) {
		return tradedTickers.contains(ticker);
	}

	public void addTickertoTradedList(String ticker) {
		tradedTickers.add(ticker);
	}

	public synchronized void writeTradedTicker(String ticker) {
		try (FileWriter out = new FileWriter(CPDProperty.getInstance().getProperty("TRADED_TICKERS_FILE"), true)) {
			out.write(ticker + "\n");
		} catch (Exception e) {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " MarketStatUpdater: unable to write traded ticker " + ticker + ": " + e);
		}
	}

	public void onUpdate(QTCPDMessageBean bean, char priceTick) {
		ticks.put(bean.getTicker(), priceTick);
		latest.put(bean.getTicker(), bean);
	}

	/** A line a market centre: "MC advances=A declines=D unchanged=U volume=V tick=T". */
	public String getStatistics() {
		Map<String, long[]> markets = new TreeMap<String, long[]>();
		for (QTCPDMessageBean bean : latest.values()) {
			long[] m = markets.computeIfAbsent(String.valueOf(bean.getMarketCenter()), k -> new long[5]);
			double last = bean.getLastPrice(), close = bean.getLastClosedPrice();
			m[last > close ? 0 : last < close ? 1 : 2]++;
			m[3] += bean.getVolume();
			char tick = ticks.get(bean.getTicker());
			m[4] += tick == '+' ? 1 : tick == '-' ? -1 : 0;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, long[]> e : markets.entrySet()) {
			long[] m = e.getValue();
			sb.append(e.getKey()).append(" advances=").append(m[0]).append(" declines=").append(m[1]).append(" unchanged=").append(m[2])
					.append(" volume=").append(m[3]).append(" tick=").append(m[4]).append('\n');
		}
		return sb.toString();
	}
}
