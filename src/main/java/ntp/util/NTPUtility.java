package ntp.util;

import QuoddFeed.util.UltraChan;

import com.vallatro.bean.TSQBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ntp.equity.helper.NTPTickerValidator;

/**
 * Helpers of the CPDs: which channel and stream each subscribed ticker has, the Nasdaq basic mode
 * and its protocol filter (cpd.properties NASDAQ_BASIC_CPD=true and EXCHANGE_FILTER, a comma list
 * of protocol ids), the limit up/down flag and the ticker check.
 */
public class NTPUtility
{
	private static final Map<String, Integer> tickerStreamIDMap = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, UltraChan> tickerChannelMap = new ConcurrentHashMap<String, UltraChan>();

	public static boolean isNasdaqbasicCPD() {
		return "true".equalsIgnoreCase(CPDProperty.getInstance().getProperty("NASDAQ_BASIC_CPD"));
	}

	/** the protocol ids whose messages a Nasdaq basic CPD drops; empty when none is set */
	public static String[] getExchangeFilter() {
		String filter = CPDProperty.getInstance().getProperty("EXCHANGE_FILTER");
		return filter == null || filter.trim().isEmpty() ? new String[0] : filter.trim().split("\\s*,\\s*");
	}

	/** -1 for a ticker not subscribed */
	public static int getStreamID(String ticker) {
		Integer streamID = tickerStreamIDMap.get(ticker);
		return streamID == null ? -1 : streamID;
	}

	public static UltraChan getSubscribedChannel(String ticker) {
		return tickerChannelMap.get(ticker);
	}

	public static void updateTickerStreamIDMap(String ticker, int streamID, UltraChan channel) {
		tickerStreamIDMap.put(ticker, streamID);
		tickerChannelMap.put(ticker, channel);
	}

	/** closes the ticker's stream on its channel and forgets both */
	public static void unsubscribeTicker(String ticker) {
		Integer streamID = tickerStreamIDMap.remove(ticker);
		UltraChan channel = tickerChannelMap.remove(ticker);
		if (streamID != null && channel != null)
			channel.Unsubscribe(streamID);
	}

	/** the feed's limit up/down flag, trimmed; "" when it carries none */
	public static String formatLimitUpDown(String limitUpDown) {
		return limitUpDown == null ? "" : limitUpDown.trim();
	}

	/** the flag as the quote's first condition code; none when the feed carries none */
	public static void formatTSQLimitUpDown(String limitUpDown, TSQBean tsqBean) {
		String flag = formatLimitUpDown(limitUpDown);
		tsqBean.setTradeQuoteCondCode1(flag.isEmpty() ? null : flag);
	}

	public static boolean validationSucceeded(String ticker) {
		return NTPTickerValidator.validationSucceeded(ticker);
	}
}
