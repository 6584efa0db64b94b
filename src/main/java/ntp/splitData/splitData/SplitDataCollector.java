/*
 * Finds tickers with a split or a dividend whose ex-date is today and takes a snapshot of each
 * one's current close from an UltraChan feed. It then records the adjusted closes in
 * price_adjustment_info. The constructor opens the shared static connection and reads the telnet
 * host list and port. fetchTickers runs two queries into static maps, truncates the table, then
 * snapshots each map's tickers, re-requesting those whose status reports an I/O exception. Split
 * rows are stored with flag 0. Dividend closes that stay positive with no split today are pushed
 * to every telnet host and stored with flag 1; the rest get 0. fetchTickers closes the connection
 * through DBManager when it ends.
 */
package ntp.splitData.splitData;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.util.UltraChan;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ntp.util.CPDProperty;
import ntp.marketScanner.DBManager;
import ntp.util.NTPConstants;

public class SplitDataCollector
{

/**
 * Maps each normalized ticker to its split multiplier; it is static, so entries persist across
 * instances in one JVM.
 */
private static HashMap<String, Double> splitDataMap = new HashMap<String, Double>();
private static Connection aConnection;
/**
 * Maps each normalized ticker to its dividend amount, kept as the text read from the database.
 */
private static HashMap<String, String> dividendDataMap = new HashMap<String, String>();
private String[] ipList;
private int port;
/**
 * Rounds to at most four decimal places, so 33.333333 becomes 33.3333.
 */
private DecimalFormat decimalFormat = new DecimalFormat("#.####");

public SplitDataCollector() throws Exception
{
	connectToDatabase();

	CPDProperty prop = CPDProperty.getInstance();
	String ip = prop.getProperty("TELNET_IPS");
	// A missing or non-numeric TELNET_PORT throws NumberFormatException, which fails construction.
	port = Integer.parseInt(prop.getProperty("TELNET_PORT"));
	ipList = ip.split(",");
}

public static void connectToDatabase() throws Exception
{
	aConnection = DBManager.getConnection();
}

public int fetchTickers() throws SQLException, UnknownHostException, IOException
{

	int totalTickers = 0;

	try
	{
		Statement statement = aConnection.createStatement();

		// For each ticker with a split literal and an ex-dividend date of today (compared as
		// MM/DD/RR text), this takes the row or rows matching that ticker's latest announcement
		// date.
		String dbQuery = "Select Mdd.Ticker, Mdd.Split_Literal " + "From Mergent_Dividend_Data  Mdd "
				+ "Inner Join (Select Ticker, Max(Announcement_Date) As Announcement_date "
				+ "From Mergent_Dividend_Data Where Split_Literal Is Not Null And Ex_Div_Date =to_char(sysdate,'MM/DD/RR') Group By Ticker ) Mdd2 "
				+ "On (Mdd.Ticker = Mdd2.Ticker And Mdd.Announcement_Date = Mdd2.Announcement_date)";

		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " find tickers on which splitting is required today");
		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " Running Query in oracle dataabse - " + dbQuery);

		ResultSet resultSet = statement.executeQuery(dbQuery);

		int count = 0;
		while (resultSet.next())
		{
			count++;
			String ticker = resultSet.getString(1);
			String split_literal = resultSet.getString(2);
			if (split_literal != null)
			{

				double mulFactor = 0.0;
				// A percent literal becomes a fraction, so "25%" gives 0.25.
				if (split_literal.endsWith("%"))
					mulFactor = Double.parseDouble(split_literal.substring(0,
							split_literal.length() - 1)) / 100;
				else
				{
					// split literal of the form "a-b"
					double a = Double.parseDouble(split_literal.substring(0,
							split_literal.indexOf('-')));
					// Parses a and b from "a-b"; "2-1" gives a=2 and b=1.
					double b = Double.parseDouble(split_literal.substring(split_literal.lastIndexOf('-') + 1, split_literal.length()));

					// The multiplier is b over a, so "2-1" gives 0.5 and a close of 100 becomes
					// 50.
					mulFactor = b / a;
				}

				// The map keys are what is later requested from the feed, so normalizing here
				// decides the names that are sent.
				ticker = getNormalizedTicker(ticker);
				splitDataMap.put(ticker, mulFactor);
			}
		}

		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " Total Count from DB " + count);

		// Unlike the split query, this one also requires the joined row's ex-date to be today.
		dbQuery = "Select Mdd.Ticker, Mdd.dividend_amount "
				+ "From Mergent_Dividend_Data  Mdd "
				+ "Inner Join (Select Ticker, Max(Announcement_Date) As Announcement_date "
				+ "From Mergent_Dividend_Data Where dividend_amount is not null and Ex_Div_Date =to_char(sysdate,'MM/DD/RR') Group By Ticker ) Mdd2 "
				+ "On (Mdd.Ticker = Mdd2.Ticker And Mdd.Announcement_Date = Mdd2.Announcement_date And Mdd.Ex_Div_Date =To_Char(Sysdate,'MM/DD/RR')) order by ticker";

		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " find tickers for which dividend adjustment is required today");
		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " Running Query in oracle dataabse - " + dbQuery);

		ResultSet dividendResultSet = statement.executeQuery(dbQuery);

		count = 0;
		while (dividendResultSet.next())
		{
			String ticker = dividendResultSet.getString(1);
			String div_rate = dividendResultSet.getString(2);
			ticker = getNormalizedTicker(ticker);
			// When a ticker appears more than once, the later row overwrites the earlier one.
			dividendDataMap.put(ticker, div_rate);
			count++;
		}

		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " Total Count from DB " + count);

		QuoddMsg tickerSnaps[] = null;
		Object obj = new Object();
		// One feed channel serves both snapshot passes; it is started here and stopped after the
		// dividend pass.
		UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT,
				"SplitData", "SplitData", false);
		query.Start();

		// ///////////////////////////////////////////////////splitting
		// starts//////////////////////////////////////////////////////////

		int resubscribeCount = -1;
		Set<String> tickersSet = splitDataMap.keySet();

		// Truncation happens before any insert, even when both maps are empty, so the table holds
		// only this run's rows.
		truncateTable();

		if (tickersSet.size() == 0)
		{
			// do nothing;
		}
		else
		{

			HashSet<String> resubscribeSet = new HashSet<String>();
			resubscribeSet.addAll(tickersSet);
			// Each pass requests everything in resubscribeSet, then clears it and re-adds only the
			// tickers that failed with an I/O exception; the loop ends after a pass with none.
			do
			{
				String tickers[] = new String[resubscribeSet.size()];
				resubscribeSet.toArray(tickers);

				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Requested tickers - "
						+ Arrays.toString(tickers));

				resubscribeSet.clear();
				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Request sent to UC - "
						+ "query.SyncMultiSnap() - resubscribe  count - "
						+ ++resubscribeCount);

				tickerSnaps = query.SyncMultiSnap(tickers, obj);

				for (int j = 0; j < tickerSnaps.length; j++)
				{
					char mt = tickerSnaps[j].mt();
					if (tickerSnaps[j] instanceof Image)
					{
						totalTickers++;
						Image image = (Image) tickerSnaps[j];
						String ticker = image.tkr();

						// Keeps the text before the first double quote, the form used as the map
						// key.
						ticker = ticker.substring(0, ticker.indexOf("\""));
						int protocol = image.protocol();
						double close = 0.0;
						// protocol 70 carries its close in the fund NAV field
						if (protocol == 70)
							close = image._fundNav;
						else
							close = image._close;

						// The adjusted close is multiplier times close, for example 0.5 × 80.25 =
						// 40.125.
						double mulFactor = splitDataMap.get(ticker);
						double closeVal = mulFactor * close;
						// Formatting and re-parsing rounds to four decimal places, so 40.12345
						// becomes 40.1234.
						closeVal = Double.valueOf(decimalFormat.format(closeVal));

						// Split rows are only recorded with flag 0, with the multiplier stored as
						// its string.
						sendDataToDb(ticker, "Split", mulFactor + "", close,
								closeVal);

					}
					else if (mt == 'x')
					{
						String tkr = null;
						Status sts = (Status) tickerSnaps[j];
						try
						{
							// When the status ticker has no double quote, indexOf gives -1 and
							// substring throws, so the catch falls back to the whole ticker.
							tkr = sts.tkr().substring(0,
									sts.tkr().indexOf("\""));

						}
						catch (StringIndexOutOfBoundsException e)
						{
							tkr = sts.tkr();
						}

						// Only I/O failures are retried; any other status is logged as dead and
						// dropped.
						if (sts.IsIOException())
						{

							resubscribeSet.add(tkr);
						}
						else
							System.out.println(new Timestamp(System
									.currentTimeMillis())
									+ " Dead ticker " + tkr);
					}
					else
						System.out.println(" doesn't gets the image");

				}
				tickerSnaps = null;
			} while (resubscribeSet.size() > 0);
		}

		// ///////////////////////////////////////////////////splittning
		// ends//////////////////////////////////////////////////////////

		// ///////////////////////////////////////////////////dividend payout
		// start//////////////////////////////////////////////////////////

		Set<String> dividendTickersSet = dividendDataMap.keySet();

		if (dividendTickersSet.size() > 0)
		{
			// The pass counter is reset so the dividend log starts again at 0.
			resubscribeCount = -1;
			HashSet<String> resubscribeSet = new HashSet<String>();
			resubscribeSet.addAll(dividendTickersSet);
			do
			{
				String tickers[] = new String[resubscribeSet.size()];
				resubscribeSet.toArray(tickers);

				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Requested tickers - "
						+ Arrays.toString(tickers));

				resubscribeSet.clear();
				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Request sent to UC - "
						+ "query.SyncMultiSnap() - resubscribe  count - "
						+ ++resubscribeCount);

				tickerSnaps = query.SyncMultiSnap(tickers, obj);

				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Response from UC - " + "query.SyncMultiSnap() - count - "
						+ tickerSnaps.length);

				for (int j = 0; j < tickerSnaps.length; j++)
				{
					char mt = tickerSnaps[j].mt();
					if (tickerSnaps[j] instanceof Image)
					{
						totalTickers++;
						Image image = (Image) tickerSnaps[j];
						String ticker = image.tkr();

						ticker = ticker.substring(0, ticker.indexOf("\""));

						int protocol = image.protocol();
						double close = 0.0;
						if (protocol == 70)
							close = image._fundNav;
						else
							close = image._close;

						System.out.println(new Timestamp(System
								.currentTimeMillis())
								+ " Image : ticker - " + ticker + " close - "
								+ close);
						String div_rate = dividendDataMap.get(ticker);

						// The adjusted close is close minus the dividend, for example 50.00 - 0.25
						// = 49.75.
						double closeVal = close
								- Double.parseDouble(div_rate);
						closeVal = Double.valueOf(decimalFormat.format(closeVal));

						// A price is pushed only when it stays positive and the ticker has no
						// split today; otherwise the row is just stored with flag 0.
						if ((closeVal > 0.0)
								&& !splitDataMap.containsKey(ticker))
						{

							ClosePricePopulator closePricePopulator = new ClosePricePopulator();
							// Each host gets its own socket, because executeCommand closes the one
							// it is given.
							for (int i = 0; i < ipList.length; i++)
							{
								System.out.println("Updating UC : " + ipList[i]);
								String ip = ipList[i];
								Socket telnet = new Socket(ip, port);
								closePricePopulator.updatePrices(ticker,
										closeVal, telnet);
								String message = closePricePopulator
										.executeCommand(telnet);

								// Error text from a host is only printed; it neither stops the
								// remaining hosts nor the insert below.
								if (message != null && !message.equals(""))
								{
									System.out.println(message);
								}
							}

							// Flag 1 is written only after every host has received the update.
							sendCommittedDataToDb(ticker, "DivPayout",
									div_rate, close, closeVal);

						}
						else
						{
							sendDataToDb(ticker, "DivPayout", div_rate, close,
									closeVal);

						}

					}
					else if (mt == 'x')
					{
						String tkr = null;
						Status sts = (Status) tickerSnaps[j];
						try
						{
							tkr = sts.tkr().substring(0,
									sts.tkr().indexOf("\""));

						}
						catch (StringIndexOutOfBoundsException e)
						{
							tkr = sts.tkr();
						}

						if (sts.IsIOException())
						{
							resubscribeSet.add(tkr);
						}
						else
							System.out.println(new Timestamp(System
									.currentTimeMillis())
									+ " Dead ticker " + tkr);
					}
					else
						System.out.println(" doesn't gets the image");

				}
				tickerSnaps = null;
			} while (resubscribeSet.size() > 0);
		}
		query.Stop();

	}

	finally
	{
		// The connection is closed even when fetchTickers fails; an error while closing is
		// printed, so the original exception still propagates.
		try
		{
			if (aConnection != null)
			{
				DBManager.closeConnection();
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	// Counts every Image snapshot in both passes, so a ticker in both maps is counted twice.
	return totalTickers;
}

private void truncateTable() throws SQLException
{
	Statement statement = aConnection.createStatement();
	String truncateQuery = "truncate table price_adjustment_info";
	System.out.println(new Timestamp(System.currentTimeMillis())
			+ " Truncating table in Oracle db - " + truncateQuery);
	statement.executeUpdate(truncateQuery);

}

/**
 * Values are bound by position: ticker, action title, adjustment text, original close, adjusted
 * close, and the fixed flag 0. They rely on the table's column order.
 */
private static void sendDataToDb(String ticker, String corpTitle,
		String corpActionAdjustment, double close, double calculatedVal)
		throws SQLException
{
	String insertQuery = "insert into price_adjustment_info values(?,?,?,?,?,0)";
	System.out.println(new Timestamp(System.currentTimeMillis())
			+ " Inserting in Oracle db - " + insertQuery + " [" + ticker
			+ "," + corpTitle + "," + corpActionAdjustment + "," + close
			+ "," + calculatedVal + "]");
	PreparedStatement statement = aConnection.prepareStatement(insertQuery);
	statement.setString(1, ticker);
	statement.setString(2, corpTitle);
	statement.setString(3, corpActionAdjustment);
	statement.setDouble(4, close);
	statement.setDouble(5, calculatedVal);
	statement.executeUpdate();

}

/**
 * This differs from sendDataToDb only in the last column, 1. That value is used for closes
 * already pushed to the telnet hosts.
 */
private static void sendCommittedDataToDb(String ticker, String corpTitle,
		String corpActionAdjustment, double close, double calculatedVal)
		throws SQLException
{
	String insertQuery = "insert into price_adjustment_info values(?,?,?,?,?,1)";
	System.out.println(new Timestamp(System.currentTimeMillis())
			+ " Inserting in Oracle db - " + insertQuery + " [" + ticker
			+ "," + corpTitle + "," + corpActionAdjustment + "," + close
			+ "," + calculatedVal + "]");
	PreparedStatement statement = aConnection.prepareStatement(insertQuery);
	statement.setString(1, ticker);
	statement.setString(2, corpTitle);
	statement.setString(3, corpActionAdjustment);
	statement.setDouble(4, close);
	statement.setDouble(5, calculatedVal);
	statement.executeUpdate();

}

/**
 * replaceAll rewrites every ".T" or ".V" occurrence, so "ABC.T" becomes "ABC.CA/TO". That result
 * no longer ends with ".V", so the second rule cannot apply after the first.
 */
private String getNormalizedTicker(String ticker)
{
	if (ticker.endsWith(".T"))
	{
		ticker = ticker.replaceAll("\\.T", ".CA/TO");
	}
	if (ticker.endsWith(".V"))
	{
		ticker = ticker.replaceAll("\\.V", ".CA/TV");
	}
	return ticker;
}
}
