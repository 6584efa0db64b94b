/*
 * Loads ticker-to-tier pairs from TIER_TICKERS into one map shared by all users of the singleton,
 * which StockRetriever turns into ticker/tier symbols.
 */
package ntp.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import ntp.marketScanner.DBManager;

/**
 * The OTC tier of each ticker (ticker to tier, e.g. PK, QB, QX), read from the table TIER_TICKERS.
 */
public class TierTickerRetriever
{
	private static TierTickerRetriever instance = new TierTickerRetriever();
	/**
	 * Keyed by ticker and never cleared: a ticker in two rows keeps the tier read last, and rows
	 * from earlier calls stay.
	 */
	private Map<String, String> tickerMap = new HashMap<String, String>();

	private TierTickerRetriever() {}

	public static TierTickerRetriever getInstance() {
		return instance;
	}

	public Map<String, String> getTickerMap() {
		return tickerMap;
	}

	public void populateTickerCache() {
		Connection con = DBManager.getConnection();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select TICKER, TIER from TIER_TICKERS")) {
			while (rs.next())
				tickerMap.put(rs.getString(1), rs.getString(2));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (con != null)
			DBManager.closeConnection();
		// The count is the whole map, including entries from earlier calls.
		System.out.println(new Timestamp(System.currentTimeMillis()) + " " + tickerMap.size() + " tier tickers fetched from DB");
	}
}
