/*
 * Writes parsed index data to the database through two stored-procedure calls, both prepared on
 * one connection when the object is built. populate adds one batch entry per bean with a non-empty
 * ticker and runs the fundamental-data batch; populateTickerDescData does the same for ticker and
 * description pairs. Each returns the length of its batch-result array. closeConnection releases
 * the connection through DBManager once both batches have run.
 */
package ntp.fundamentalData;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import ntp.marketScanner.DBManager;

public class FundamentalDataPopulator {

	private HashMap<String, FundamentalDataBean> fundamentalDataMap = new HashMap<String, FundamentalDataBean>();
	private Connection aConnection = null;
	private CallableStatement fundamentalDataStmt = null;
	private CallableStatement companyDescStmt = null;

	/**
	 * Keeps the caller's map itself rather than a copy, and connects at once; if connecting fails
	 * the exception is printed and the statements stay null.
	 */
	public FundamentalDataPopulator(HashMap<String, FundamentalDataBean> fundamentalDataMap) {
		this.fundamentalDataMap = fundamentalDataMap;
		connectToDatabase();
	}

	private void connectToDatabase() {
		try {
			aConnection = DBManager.getConnection();
			fundamentalDataStmt = aConnection
					.prepareCall("{call DATA_FEEDS_PKG.INSERT_INDICES_FUND_DATA(?, ?, ?, ?,?,?,?)}");
			companyDescStmt = aConnection.prepareCall("{call DATA_FEEDS_PKG.INSERT_INDICES_DESCRIPTION(?,?)}");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public int populate() throws SQLException {
		final Set<String> tickers = fundamentalDataMap.keySet();
		Iterator<String> iterator = tickers.iterator();
		while (iterator.hasNext()) {
			String ticker = iterator.next();
			FundamentalDataBean bean = fundamentalDataMap.get(ticker);
			// if no ticker could be hooked up as key then do not batch it
			if (bean.getTicker() == null || bean.getTicker().length() == 0) {
				continue;
			}
			fundamentalDataStmt.setString(1, bean.getTicker());
			fundamentalDataStmt.setString(2, bean.getSedol());
			fundamentalDataStmt.setString(3, bean.getCusip());
			fundamentalDataStmt.setString(4, bean.getExchngCode());
			fundamentalDataStmt.setString(5, bean.getStockType());
			fundamentalDataStmt.setString(6, bean.getCurrency());
			fundamentalDataStmt.setString(7, bean.getExchangeName());
			fundamentalDataStmt.addBatch();
		}
		// insert the fundamentalData into database
		System.out.println(new Timestamp(System.currentTimeMillis()) + " starting executing batch");
		// executeBatch returns one update count per batched call, so res.length equals the number
		// of beans that passed the ticker check; for example, 100 beans with 2 blank tickers give
		// 98.
		final int res[] = fundamentalDataStmt.executeBatch();
		System.out.println(new Timestamp(System.currentTimeMillis()) + " number of records added " + res.length);
		return res.length;
	}

	public int populateTickerDescData(HashMap<String, String> tickerDescMap) throws SQLException {
		Iterator<String> iterator = tickerDescMap.keySet().iterator();

		while (iterator.hasNext()) {
			final String ticker = iterator.next();
			if (companyDescStmt == null) {
				System.out.println(new Timestamp(System.currentTimeMillis()) + " connection statement is null");
			}
			String description = tickerDescMap.get(ticker);
			// A null description is sent as an empty string.
			description = (description == null) ? "" : description;
			System.out.println("ticker: " + ticker + "|| description: " + description);
			companyDescStmt.setString(1, ticker);
			companyDescStmt.setString(2, description);
			companyDescStmt.addBatch();
		}
		System.out.println(new Timestamp(System.currentTimeMillis()) + " starting executing batch for company data");
		final int res[] = companyDescStmt.executeBatch();
		System.out.println(new Timestamp(System.currentTimeMillis()) + " number of records added " + res.length);
		return res.length;
	}

	/**
	 * Calls DBManager.closeConnection only when a connection was obtained; errors are printed, not
	 * thrown.
	 */
	public void closeConnection() {
		try {
			if (aConnection != null) {
				DBManager.closeConnection();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

}
