/*
 * Spreads option symbol subscriptions over a pool of streaming channels built once in the
 * singleton's constructor, and keeps a separate channel subscribed to the new-issues feed.
 * subscribe validates and reformats each symbol, skips symbols already in the subscribed set, then
 * picks a channel round-robin and subscribes with a rising index.
 */
package ntp.options;

import java.util.HashSet;
import java.util.Set;

import ntp.logger.NTPLogger;
import ntp.options.util.OptionsStreamingChannel;
import ntp.options.util.OptionsUtility;
import ntp.util.CPDProperty;

public class OptionsSubscriptionManager {

	private OptionsStreamingChannel[] channelArray = null;
	private static volatile OptionsSubscriptionManager instance = new OptionsSubscriptionManager();
	private OptionsStreamingChannel newIssuesChannel = new OptionsStreamingChannel(
			"OpNew");
	private int channelCount = 4;
	private static long channelCounter = 0;
	private Set<String> subscribedTickerSet = new HashSet<String>();

	private static int idx = 0;

	public static OptionsSubscriptionManager getInstance() {
		return instance;
	}

	private OptionsSubscriptionManager() {
		try {
			// If the property is absent or not a number, parsing throws and the default of four
			// channels stays in effect.
			channelCount = Integer.parseInt(CPDProperty.getInstance()
					.getProperty("NUMBER_OF_SUBSCRIPTION_CHANNELS"));
		} catch (Exception e) {
			NTPLogger.missingProperty("NUMBER_OF_SUBSCRIPTION_CHANNELS");
			NTPLogger.defaultSetting("NUMBER_OF_SUBSCRIPTION_CHANNELS",
					channelCount + "");
		}

		// create updater channels
		channelArray = new OptionsStreamingChannel[channelCount];
		for (int i = 0; i < channelCount; i++) {
			OptionsStreamingChannel channel = new OptionsStreamingChannel(
					"OpStr" + i);
			channelArray[i] = channel;
		}

		// auto-subscribe to new ticker channel
		// QT ticker, offset
		newIssuesChannel.subscribe("ULTRACACHE_NEW-ISSUES", 0);
	}


	/**
	 * This method streams options data provided it is not already subscribed.
	 * 
	 * @param ticker
	 *            option symbol
	 */
	public void subscribe(String ticker) {

		try {
			// A configured count of zero gives an empty array; returning here keeps the modulo
			// below from dividing by zero.
			if (channelArray.length < 1) {
				// ignore this subscription
				NTPLogger.error("No Subscription. UC channels are 0");
				return;
			}

			// preprocess ticker name
			if (OptionsUtility.validateOptionSymbol(ticker)) {
				ticker = OptionsUtility.getUCFormattedTicker(ticker);
				// The set is checked with the reformatted symbol, so different spellings of one
				// contract share one entry.
				if (!subscribedTickerSet.contains(ticker)) {

					// With four channels, counter values 0 to 5 pick channels 0, 1, 2, 3, 0, 1.
					int channelNumber = (int) (channelCounter++ % channelCount);
					OptionsStreamingChannel channel = channelArray[channelNumber];
					channel.subscribe(ticker, ++idx);

					// add ticker to set
					subscribedTickerSet.add(ticker);
				}
			} else {
				NTPLogger.dropSymbol(ticker, "invalid option format");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
