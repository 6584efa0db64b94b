/*
 * Keeps a process-wide, thread-safe map from ticker to a filter string, loaded in bulk from the
 * DATA property of the file named by WATCH_FILE or one entry at a time by updateExchgJumpTkrMap.
 * Level2Utility.isCorrectProtocol reads it. Entries are only added or overwritten, never removed.
 */
package ntp.level2.helper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import ntp.util.CPDProperty;

public class ExchangeJumpTickerCache {

	private static ConcurrentHashMap<String, String> tickerMap = new ConcurrentHashMap<String, String>();
	
	public static void updateExchgJumpTkrMap(String ticker, String filterData) {
		tickerMap.put(ticker, filterData);
	}
	
	public static void updateDataFromExchangeJumpFile() {
		try {			
			Properties prop = new Properties();
			prop.load(new FileInputStream(new File(CPDProperty.getInstance().getProperty("WATCH_FILE"))));

			String data = prop.getProperty("DATA");
			if (data != null) {
				// Records are split on '||' and need exactly four comma fields: the first, trimmed
				// and upper-cased, is the key, and the fourth is the value, so ' abc ,x,y,P1#P2'
				// maps ABC to P1#P2.
				String[] recordSplittedArray = data.split("\\|\\|");
				for (int i = 0; i < recordSplittedArray.length; i++) {
					String record = recordSplittedArray[i];
					String[] recordArray = record.split(",");
					if (recordArray.length == 4) {
						String ticker = recordArray[0].trim().toUpperCase();
						String exchangeFilter = recordArray[3].trim();
						System.out.println("Updating tickerMap for " + ticker + " with exchange filters: " + exchangeFilter);
						tickerMap.put(ticker, exchangeFilter);
					} else {
						System.out.println("Ticker map not updated!! culprit record is: " + record);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getProtocol(String ticker) {
		return tickerMap.get(ticker);
	}
	
	public static boolean contains(String ticker)
	{
		return tickerMap.containsKey(ticker);
	}
}
