/*
 * Starts the equity CPD in a fixed order: it creates the subscriptions object, sets the feed
 * address, then loads the exchange map and the BBO ticker cache. The tickers are then dealt into
 * one batch per channel, and each batch is subscribed.
 */
package ntp.equity;

import java.util.ArrayList;
import java.util.List;

import ntp.equity.subs.EquitySubscriptionManager;
import ntp.equity.subs.EquitySubscriptions;
import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.NTPConstants;
import ntp.util.StockRetriever;

/**
 * The equity CPD: subscribes the BBO tickers over NO_OF_CHANNELS channels and the new issues on
 * one more; the beans go out through the distributor that EquitySubscriptions starts.
 */
public class EquityCPD {
	public static void main(String[] args) {
		new EquitySubscriptions();
		String subsIP = CPDProperty.getInstance().getProperty("SUBS_IP");
		if (subsIP != null) {
			// SUBS_IP is read as "host:port"; when the key is absent, NTPConstants keeps its own
			// IP and PORT.
			NTPConstants.IP = subsIP.split(":")[0];
			NTPConstants.PORT = Integer.parseInt(subsIP.split(":")[1]);
		}
		int numberofChannels = 5;
		try {
			// A missing or non-numeric NO_OF_CHANNELS throws here, which leaves the default of 5.
			numberofChannels = Integer.parseInt(CPDProperty.getInstance().getProperty("NO_OF_CHANNELS"));
		} catch (Exception e) {
		}
		ExchangeMapPopulator.getInstance().populateExchangeMap();
		// Sized for one channel per ticker batch plus the one extra channel the new-issues
		// subscription uses at the end.
		EquitySubscriptionManager manager = new EquitySubscriptionManager(numberofChannels + 1);
		StockRetriever.getInstance().populateTickerCache("BBO");
		List<List<String>> batches = new ArrayList<List<String>>();
		for (int i = 0; i < numberofChannels; i++)
			batches.add(new ArrayList<String>());
		int count = 0;
		for (String ticker : StockRetriever.getInstance().getTickerList())
			batches.get(count++ % numberofChannels).add(ticker);
		for (List<String> batch : batches)
			manager.subscribeTickers(batch);
		manager.subscribeTickers(List.of("ULTRACACHE_NEW-ISSUES"));
	}
}
