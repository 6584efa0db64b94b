/*
 * Maps exchange codes to protocol filter strings, loaded once from EXCHG_PROTOCOL_DATA when the
 * class loads. It also decides from ExchangeJumpTickerCache whether a protocol is allowed for a
 * ticker.
 */
package ntp.level2.util;

import java.util.HashMap;

import ntp.level2.helper.ExchangeJumpTickerCache;
import ntp.util.CPDProperty;

public class Level2Utility {

	private static HashMap<String, String> exchgMap = new HashMap<String, String>();
	
	static {
		populateExchgMap();
	}

	private static void populateExchgMap() {
		String exchangeProtocolData = CPDProperty.getInstance().getProperty("EXCHG_PROTOCOL_DATA");
		if (exchangeProtocolData != null) {
			// Uses the same '||' and comma format as the watch file, but with two fields, exchange
			// and filters. Keys are upper-cased, so lookups only match upper-case codes.
			String[] recordSplittedArray = exchangeProtocolData.split("\\|\\|");
			for (int i = 0; i < recordSplittedArray.length; i++) {
				String record = recordSplittedArray[i];
				String[] recordArray = record.split(",");
				if (recordArray.length == 2) {
					String exchange = recordArray[0].trim().toUpperCase();
					String exchangeFilter = recordArray[1].trim();
					System.out.println("Updating exchg map for " + exchange + " with exchange filters: " + exchangeFilter);
					exchgMap.put(exchange, exchangeFilter);
				} else {
					System.out.println("Ticker map not updated!! culprit record is: " + record);
				}
			}
		}
	}

	public static String getProtocolToBeFiltered(String exchange) {
		return exchgMap.get(exchange);
	}
	
	public static boolean isCorrectProtocol(String ticker, String protocol) {
		// Only the part before the first '/' is checked, so 'XYZ/tier' is looked up as 'XYZ'. The
		// result is false only when its cached string, split on '#', holds the protocol exactly,
		// as 'P1#P2' does for 'P2'.
		int index = ticker.indexOf("/");
		if (index != -1) {
			ticker = ticker.substring(0, index);
		}
		
		// now check in cache
		if (ExchangeJumpTickerCache.contains(ticker)) {
			String[] protocolSplit = ExchangeJumpTickerCache.getProtocol(ticker).split("#");

			for (int i = 0; i < protocolSplit.length; i++) {
				if (protocol.equals(protocolSplit[i])) {
					// this protocol needs to be filtered for hence return false...
					return false;
				}
			}
		}
		return true;
	}
}
