package ntp.util;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.util.UltraChan;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Map;

import ntp.marketScanner.DBManager;

/**
 * The ticker universe of the process, one set that every populate call adds to and that callers
 * add new issues to: the tickers the feed lists for an exchange (column 0 of its exchange ticker
 * table), "ticker/tier" for each entry of the tier table when the exchange is "TIER", and the
 * pink-sheet list (UNIQUE_PINK_SYMBOLS).
 */
public class StockRetriever
{
	private static final String TIER = "TIER";
	private static StockRetriever instance = new StockRetriever();
	private HashSet<String> tickerList = new HashSet<String>();

	private StockRetriever() {}

	public static StockRetriever getInstance() {
		return instance;
	}

	public HashSet<String> getTickerList() {
		return tickerList;
	}

	public void populateTickerCache(String exchange) {
		int before = tickerList.size();
		if (exchange.equals(TIER)) {
			TierTickerRetriever tiers = TierTickerRetriever.getInstance();
			tiers.populateTickerCache();
			for (Map.Entry<String, String> e : tiers.getTickerMap().entrySet())
				tickerList.add(e.getKey() + "/" + e.getValue());
		} else {
			UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT, "tickers", "tickers", false);
			query.Start();
			BlobTable table = query.SyncGetExchTickers(exchange, new Object());
			query.Stop();
			// A table the feed does not hold comes back null: the exchange adds nothing.
			for (int row = 0; table != null && row < table.nRow(); row++) {
				if (table.GetCell(row, 0) != null)
					tickerList.add(table.GetCell(row, 0));
			}
		}
		System.out.println(new Timestamp(System.currentTimeMillis()) + " " + (tickerList.size() - before) + " tickers added for " + exchange);
	}

	public void populatePinkSheetTickers() {
		int before = tickerList.size();
		Connection con = DBManager.getConnection();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select SYMBOL from UNIQUE_PINK_SYMBOLS")) {
			while (rs.next())
				tickerList.add(rs.getString(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (con != null)
			DBManager.closeConnection();
		System.out.println(new Timestamp(System.currentTimeMillis()) + " " + (tickerList.size() - before) + " pink sheet tickers added");
	}
}
