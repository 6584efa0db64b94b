/*
 * Finds the chosen day's corporate actions in a corporate-data table through a shared static JDBC
 * connection, then turns them into close-price updates and a report file. Exchange-change and
 * ticker-change rows each map an old ticker to a next ticker. The old tickers are snapped through
 * one synchronous Snap session, and each image's close, or fund NAV for protocol 70, is queued on
 * a ClosePricePopulator under the next ticker. A report at FILE_PATH then lists exchange changes,
 * ticker changes, new issues and a merged delete list. The constructor must run before
 * fetchTickers, which uses the connection it opens.
 */
package ntp.corp.collector;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ntp.corp.populator.ClosePricePopulator;
import ntp.corp.util.DBManager;
import ntp.snap.Snap;
import ntp.util.CPDProperty;

public class CorpActionTickerCollector {

	/**
	 * Shared by every instance and by the static methods; if the first connect fails it stays null
	 * and fetchTickers fails at createStatement.
	 */
	private  static Connection aConnection;

	public CorpActionTickerCollector() {
		connectToDatabase();
	}

	/**
	 * Failures are only printed, so the field keeps its earlier value.
	 */
	public static void connectToDatabase() {
		try {
			aConnection = DBManager.getConnection();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}


	/**
	 * fetchTickers
	 * @param isDayToday true for today's events, false for tomorrow's
	 * @return number of processed tickers
	 * @throws SQLException 
	 * @throws IOException 
	 */
	public static int fetchTickers(boolean isDayToday) throws SQLException, IOException
	{
		// Added to sysdate in each query: 0 selects rows effective today, 1 rows effective
		// tomorrow.
		int sysDateIncrement = 0;

		if(!isDayToday){
			sysDateIncrement = 1;
		}

		int count = 0;
		Statement statement = aConnection.createStatement();
		// EFFECTIVE_DATE is a text column parsed as MM/DD/YYYY; rows containing "nticip" are
		// excluded before they reach the result.
		ResultSet resultSet = statement.executeQuery
		("select * from mergent_corporate_DATA where  to_date(EFFECTIVE_DATE,'MM/DD/YYYY') = " +
				"(select TO_date(sysdate+"+sysDateIncrement+") from dual)and (exchange_code in ('OTC','NBB')or next_exchange in ('OTC','NBB')) and " +
				"description like '%Exchange Change%' and EFFECTIVE_DATE IS NOT NULL AND EFFECTIVE_DATE NOT LIKE '%nticip%'");

		Set<String> primaryTickers = new HashSet<String>();

		Map<String, String> tickerMap = new HashMap<String, String>();

		while(resultSet.next()){
			String ticker = resultSet.getString("TICKER");
			String nextTicker = resultSet.getString("NEXT_TICKER");

			primaryTickers.add(resultSet.getString("PRIMARY_TICKER"));

			// A repeated TICKER keeps the NEXT_TICKER of its last row.
			tickerMap.put(ticker, nextTicker);
		}

		System.out.println("Ticker map from 1st query: " + tickerMap);

		char qry='E';
		boolean isSync=true;

		// Because isSync is true, WaitSync is called before any snapshot is requested.
		Snap query = new Snap(null, false,false, isSync, false, qry);
		query.Start();
		if(isSync) {
			query.WaitSync();
		}

		QuoddMsg[] tickerSnaps = null;
		Object obj = new Object();

		ClosePricePopulator closePricePopulator = new ClosePricePopulator();
		int queued = 0;

		Set tickersSet = tickerMap.keySet();

		if(tickersSet.size() != 0) {
			String[] tickers = new String[tickersSet.size()];
			tickersSet.toArray(tickers);
			// All keys are snapped in one request; the result may hold messages that are not
			// Images, which the loop skips.
			tickerSnaps = query.WaitMultiSnap(tickers,obj,120000);

			for(int j=0; j < tickerSnaps.length; j++) {
				if (tickerSnaps[j] instanceof Image) {
					Image image = (Image)tickerSnaps[j];

					String tkr = image.tkr();

					// The name is cut at its first double quote so it matches the map keys; a name
					// with no quote makes substring throw.
					tkr = tkr.substring(0,tkr.indexOf('"'));

					int protocol = image.protocol();

					double close = 0.0;

					int bbo =	image._BBquoted;

					// Dually quoted rows for this ticker are deleted at once, whether or not a
					// price is later queued.
					if(bbo != 0) {

						System.out.println("Going to delete data from otcbb_dually_quoted for ticker: " + tkr);
						PreparedStatement deleteStatement = aConnection.prepareStatement("delete from otcbb_dually_quoted where ticker = ?");
						deleteStatement.setString(1, tkr);
						deleteStatement.executeUpdate();
						deleteStatement.close();
					}else{
						System.out.println("not BBO ticker: " + tkr);
					}

					if(protocol == 70) {
						close = image._fundNav;
					} else {
						close = image._close;
					}

					String nextTicker = tickerMap.get(tkr);

					// A price is queued only when the symbol really changes; a row without a next
					// ticker, or a name that is no key, queues none. Updates stay buffered until
					// executeCommand.
					if(nextTicker != null && !nextTicker.equals(tkr)) {
						closePricePopulator.updatePrices(nextTicker,close);
						queued++;
					}
				}
			}
		}

		System.out.println("For ticker change events");

		// Ticker changes cover a wider exchange list and check only exchange_code, not
		// next_exchange.
		ResultSet resultSet2 = statement.executeQuery
		("select * from mergent_corporate_DATA where  to_date(EFFECTIVE_DATE,'MM/DD/YYYY') = " +
				"(select TO_date(sysdate+"+sysDateIncrement+") from dual)and (exchange_code in ('ARC','ASE','NAS','NYS','OTC','TSX'," +
				"'TVX','NMS','NBB')) and description like '%Ticker Change%' and EFFECTIVE_DATE IS NOT NULL AND EFFECTIVE_DATE NOT LIKE '%nticip%' ");

		Map<String, String> tickerDataMap = new HashMap<String, String>();

		while(resultSet2.next()){

			String originalTicker = resultSet2.getString("TICKER");
			String newTicker = resultSet2.getString("NEXT_TICKER");

			tickerDataMap.put(originalTicker, newTicker);
		}

		System.out.println("Ticker map from 2nd query: " + tickerDataMap);

		Set tickersDataSet = tickerDataMap.keySet();

		if(tickersDataSet.size() != 0) {
			String[] tickersArr = new String[tickersDataSet.size()];
			tickersDataSet.toArray(tickersArr);
			// The same session and array are reused for the second snapshot.
			tickerSnaps = query.WaitMultiSnap(tickersArr,obj,120000);

			System.out.println("ticker Snap " + tickerSnaps.length);

			for(int j=0; j < tickerSnaps.length; j++) {
				if (tickerSnaps[j] instanceof Image) {
					Image image = (Image)tickerSnaps[j];

					String tkr = image.tkr();
					tkr = tkr.substring(0,tkr.indexOf('"'));
					int protocol = image.protocol();

					double close = 0.0;

					if(protocol == 70)
						close = image._fundNav;
					else
						close = image._close;

					System.out.println("ticker from image " + tkr);

					String nextTicker = tickerDataMap.get(tkr);

					if(nextTicker != null && !nextTicker.equals(tkr)) {
						closePricePopulator.updatePrices(nextTicker,close);
						queued++;
					}
				}
			}
		}

		// Stopped only after both snapshots, before the buffered updates are sent.
		query.Stop();

		// Sends the queued updates and reads the reply. This is skipped when none was queued: the
		// port answers only the updates it gets.
		if(queued > 0) {
			closePricePopulator.executeCommand();
		}

		System.out.println("Exchange tickers : " + tickerMap + " ticker change " + tickerDataMap);

		// FileWriter below replaces any earlier content, so each run leaves only its own report.
		File file = new File(CPDProperty.getInstance().getProperty("FILE_PATH"));
		if (!file.exists()) {
			file.createNewFile();
			System.out.println("file is created at " +file.getAbsolutePath());

		}
		FileWriter fileWriter =  new FileWriter(file);

		Set<String> oldTickerSet = tickerMap.keySet();
		Iterator<String> iterator = oldTickerSet.iterator();
		Set<String> toBeDeletedList = new HashSet<String>();

		boolean haveDeletedTickers = false;
		StringBuilder tobeDeletedBuffer = new StringBuilder();
		// Each exchange-change old ticker is listed and counted once, since the map already merged
		// repeated rows.
		while(iterator.hasNext()) {
			String oldSymbol = iterator.next();
			haveDeletedTickers = true;
			toBeDeletedList.add(oldSymbol);
			tobeDeletedBuffer.append(oldSymbol).append("\n");
			// count sums exchange-change keys, ticker-change keys and new-issue rows; for example
			// 2 + 1 + 3 returns 6.
			count++;
		}
		printLogsToFile(haveDeletedTickers,tobeDeletedBuffer,"Exchange change event got these tickers: \n","No Exchange change events\n",fileWriter);

		boolean haveTickerChangeEvent = false;
		StringBuilder tickerChangeBuffer = new StringBuilder();
		Set<String> oldExchangeTickerSet = tickerDataMap.keySet();
		Iterator<String> exchangeChangeIterator = oldExchangeTickerSet.iterator();
		while(exchangeChangeIterator.hasNext()) {
			String oldSymbol = exchangeChangeIterator.next();
			String newSymbol = tickerDataMap.get(oldSymbol);
			haveTickerChangeEvent = true;
			tickerChangeBuffer.append(oldSymbol).append(" = ").append(newSymbol).append("\n");
			// For ticker changes the new symbol is listed for deletion, while for exchange changes
			// it is the old one. The set drops duplicates; a change without a new symbol lists none.
			if(newSymbol != null)
				toBeDeletedList.add(newSymbol);
			count++;
		}
		printLogsToFile(haveTickerChangeEvent,tickerChangeBuffer,"Ticker change event got these tickers(old = new): \n","No ticker change event\n",fileWriter);


		boolean isNewIssueEvent = false;
		StringBuilder newIssueBuffer = new StringBuilder();

		// Running a new query on the same Statement closes the ResultSet it produced earlier,
		// which is why the earlier results were read fully before this call.
		ResultSet newIssueData = statement.executeQuery("select primary_ticker from mergent_corporate_DATA where  to_date(EFFECTIVE_DATE,'MM/DD/YYYY') = " +
				"(select TO_date(sysdate+"+sysDateIncrement+") from dual)and (exchange_code in ('OTC','NBB')or next_exchange in ('OTC','NBB')) and " +
				"description like '%New Issue%' and EFFECTIVE_DATE IS NOT NULL AND EFFECTIVE_DATE NOT LIKE '%nticip%'");

		while(newIssueData.next()){
			String newIssue = newIssueData.getString("primary_ticker");
			// New-issue rows are counted per row even when a ticker repeats, but the set keeps it
			// once; a null primary_ticker is added as null and printed as "null".
			toBeDeletedList.add(newIssue);
			newIssueBuffer.append(newIssue).append("\n");
			isNewIssueEvent = true;
			count++;
		}
		printLogsToFile(isNewIssueEvent,newIssueBuffer,"New issues: \n","No new issue(s)\n",fileWriter);

		boolean haveTickersToBeDeleted = false;
		StringBuilder tickersBuffer = new StringBuilder();
		Iterator<String> itr = toBeDeletedList.iterator();
		// HashSet order is unspecified, so the DELETE lines may come out in any order between
		// runs.
		while(itr.hasNext()){
			String symbol = itr.next();
			haveTickersToBeDeleted = true;
			tickersBuffer.append("DELETE ").append(symbol).append("\n");
		}
		printLogsToFile(haveTickersToBeDeleted,tickersBuffer,"Ticker(s) to be deleted is/are: \n","No ticker(s) to be deleted\n",fileWriter);

		fileWriter.close();

		// The returned count is what the application records as records processed.
		return count;
	}


	/**
	 * Writes the heading and data when there is data, otherwise the fallback, each followed by a
	 * blank line; for example "New issues: \n" with "AAA\n" writes "New issues: \nAAA\n\n".
	 */
	private static void printLogsToFile(boolean isAnyData,StringBuilder data,String ifString,String elseString,FileWriter fileWriter) throws IOException {
		if(isAnyData) {
			fileWriter.write(ifString + data.toString() + "\n");
		} else {
			fileWriter.write(elseString + "\n");
		}
	}

	public static void main(String[] args) throws IOException {
		CorpActionTickerCollector.printLogsToFile(true,new StringBuilder("ABC, DEF, "),"HI ","hlo ",null);
	}
}
