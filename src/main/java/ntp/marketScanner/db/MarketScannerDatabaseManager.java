/*
 * Loads fundamental data for every returned ticker into the cache's database map with one query.
 * The SQL comes from the SELECT_FUNDAMENTAL_DATA_QUERY property, falling back to a built-in join.
 * Each row fills a MarketScannerBO by column position, so a replacement query must return its
 * columns in the same order, with the ticker eighth.
 */
package ntp.marketScanner.db;

import com.vallatro.bo.MarketScannerBO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import ntp.db.connection.DatabaseConnectionManager;
import ntp.marketScanner.DBProperty;
import ntp.marketScanner.cache.MarketScannerCache;

public class MarketScannerDatabaseManager {


	public MarketScannerDatabaseManager(){}

	public void retrieveFundamentalData(MarketScannerCache marketScannerCache)
	{
		Connection conn = DatabaseConnectionManager.getConnection();
		HashMap<String, MarketScannerBO> dbCacheMap = marketScannerCache.getDbCacheMap();
		try (Statement stmt = conn.createStatement())
		{

			String query  = DBProperty.getProperty("SELECT_FUNDAMENTAL_DATA_QUERY");
			if(query == null)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("SELECT STOCK.COMPANY_ID,");
				sb.append("\t\t  MARKET_GUIDE_DATA.SHARES_OUTSTD,");
				sb.append("\t\t  STOCK.COMPANY_NAME,");
				sb.append("\t\t  INDUSTRY_STOCK.INDUSTRY_ID,");
				sb.append("\t\t  SECTOR_DATA.SECTOR,");
				sb.append("\t\t  DATA_FEEDS.FIFTYTWO_WK_HIGH_VALUE,");
				sb.append("\t\t  DATA_FEEDS.FIFTYTWO_WK_LOW_VALUE,");
				sb.append("\t\t  STOCK.TICKER");
				sb.append("\t\t  FROM MARKET_GUIDE_DATA,");
				sb.append("\t\t  STOCK,");
				sb.append("\t\t  INDUSTRY_STOCK,");
				sb.append("\t\t  SECTOR_DATA,");
				sb.append("\t\t  DATA_FEEDS where");
				sb.append("       \t  STOCK.COMPANY_ID = MARKET_GUIDE_DATA.COMPANY_ID");
				sb.append("\t\t  AND STOCK.COMPANY_ID = INDUSTRY_STOCK.COMPANY_ID");
				// The (+) marks an Oracle-style outer join, so stocks without a sector row still
				// come back, with a null sector.
				sb.append("\t\t  AND STOCK.TICKER = SECTOR_DATA.TICKER (+) ");
				sb.append("\t\t  AND STOCK.COMPANY_ID = DATA_FEEDS.COMPANY_ID");
				query = sb.toString();
			}

			ResultSet rs = stmt.executeQuery(query);
    		while(rs.next())
			{
    			String ticker = rs.getString(8);
				// A ticker seen in several rows reuses its existing entry, so the last row read
				// for that ticker wins.
				MarketScannerBO bo = dbCacheMap.get(ticker);
				if(bo == null){bo = new MarketScannerBO();}
    			bo.setID(rs.getInt(1));
				bo.setSharesOutStd(rs.getString(2));
				bo.setCompanyName(rs.getString(3));
				bo.setIndustryCode(rs.getInt(4));
				bo.setSector(rs.getString(5));
				bo.setFiftyTwoWeekHighValue(rs.getString(6));
				bo.setFiftyTwoWeekLowValue(rs.getString(7));
				bo.setTicker(ticker);
				dbCacheMap.put(ticker, bo);
    		}
		}
    	catch (SQLException e)
    	{
    		e.printStackTrace();
    	}
	}

}
