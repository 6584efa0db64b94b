/*
 * Rebuilds the pink-sheet symbol data in the database. The constructor empties UNIQUE_PINK_SYMBOLS
 * and OTCBB_Dually_Quoted. populateSnapData queues one DATA_FEEDS_PKG.OTC_PINK call per symbol,
 * and executeBatchData runs all queued calls in one batch and then closes the DBManager
 * connection. So every symbol must be queued before the batch runs, and reloadTomcatCache, which
 * uses only HTTP, comes last.
 */
package ntp.pinkSheetData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import ntp.util.CPDProperty;
import ntp.marketScanner.DBManager;

/**
 * Database operations in Pink Sheet Data
 */
public class PinkSheetDataPopulator {

	public PinkSheetDataPopulator() throws Exception {
		dbConnection = DBManager.getConnection();
		
		// Both tables are emptied before any symbol is queued, so each run replaces their whole
		// contents instead of adding to them.
		System.out.println(new Timestamp(System.currentTimeMillis()) + " Dropping all data from database table UNIQUE_PINK_SYMBOLS");
		deleteTableStatement = dbConnection.prepareStatement("delete from UNIQUE_PINK_SYMBOLS");
		deleteTableStatement.execute();
		deleteTableStatement.close();
		
		System.out.println(new Timestamp(System.currentTimeMillis()) + " Dropping all data from database table OTCBB_Dually_Quoted");		
		deleteTableStatement = dbConnection.prepareStatement("delete from OTCBB_Dually_Quoted");
		deleteTableStatement.execute();
		deleteTableStatement.close();
		
		// Prepared once and reused for every batch entry: parameter 1 takes the dually-quoted flag
		// and parameter 2 the symbol.
		otcPinkStmt = dbConnection.prepareCall("{ call DATA_FEEDS_PKG.OTC_PINK(?,?) }");
	}

	/**
	 * load batch data for snap data
	 * @param dually_quoted dually quoted flag
	 * @param symbol ticker symbol; null is skipped
	 */
	public void populateSnapData(int dually_quoted, String symbol) throws SQLException {
		if (symbol == null) {
			return;
		}
		otcPinkStmt.setInt(1, dually_quoted);
		otcPinkStmt.setString(2, symbol);
		otcPinkStmt.addBatch();
	}

	/**
	 * execute batch created for the OTC pink symbols
	 * @return int
	 * @throws SQLException
	 */
	public int executeBatchData() throws SQLException {
		System.out.println(new Timestamp(System.currentTimeMillis()) + " Starting batch execution in database");
		// The result holds one update count per queued call, so its length is the number of
		// symbols queued, and that is what gets returned and logged as rows.
		int[] res = otcPinkStmt.executeBatch();
		System.out.println(new Timestamp(System.currentTimeMillis()) + "" + res.length + "  rows added in database");
		DBManager.closeConnection();
		return res.length;
	}
	
	public void reloadTomcatCache( int cacheNumber )  throws IOException {
		System.out.println( new Timestamp(new Date().getTime())+" Reloading Symbol Updater Cache on Tomcat. Cache Nunber: "+cacheNumber);
		String updatedURL	= CPDProperty.getInstance().getProperty( "RELOAD_TOMCAT_CACHE_URL" ) ;
		if( updatedURL == null ) {
			updatedURL	 = "http://www.datafeed.example/app/internal/reloadSymbolUpdaterCache.do" ;
		}
		// A configured URL must not already contain a query string; cacheNumber 3 appends
		// ?CACHETYPE=3.
		URL url = new URL( updatedURL+"?CACHETYPE="+cacheNumber ) ;
		URLConnection conn = url.openConnection();
		 
		BufferedReader in = new BufferedReader(
				new InputStreamReader(
				conn.getInputStream()));
		String inputLine;
		// Reading to the end of the response waits for the whole reply and echoes it to standard
		// output.
		while ((inputLine = in.readLine()) != null)
			System.out.println(inputLine);
	
		in.close();
	
	}
	
	private Connection dbConnection = null;

	private CallableStatement otcPinkStmt = null;
	private PreparedStatement deleteTableStatement = null;

}
