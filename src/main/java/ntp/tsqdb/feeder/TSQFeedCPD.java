/*
 * Starts the TSQDB feed process in a fixed order. It fills the exchange map, the BBO ticker cache
 * and the tier ticker cache, then reads the channel count. It then initializes, starts and
 * subscribes everything through the subscription manager.
 */
package ntp.tsqdb.feeder;

import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.StockRetriever;
import ntp.util.TierTickerRetriever;

/**
 * This is main class which acts as a CPD for TSQDB 
 *
 */
public class TSQFeedCPD{
	
	/**
	 * main method. It set ups property file, ticker cache 
	 * @param args
	 */
	public static void main(String[] args) {
		System.out.println("Going to start TSQFeed CPD");
		System.out.println("Lets populate Xchange Map");
		ExchangeMapPopulator.getInstance().populateExchangeMap();
		
		StockRetriever.getInstance().populateTickerCache("BBO");
		System.out.println("Tickers are populated");
		
		TierTickerRetriever.getInstance().populateTickerCache();
		System.out.println("TIER Tickers are populated");
		// The default of 10 channels is kept when NO_OF_CHANNELS is missing or not numeric,
		// because Integer.parseInt throws on null or bad text and the catch only prints a notice.
		int numberofChannels = 10;
		try{
			numberofChannels = Integer.parseInt(CPDProperty.getInstance().getProperty("NO_OF_CHANNELS"));
			System.out.println("Number of Channels - " +numberofChannels);
		}catch(Exception e){
			System.out.println("NO_OF_CHANNELS Property not SET");
		}
		
		TSQFeedSubsManager tsqSubscriptionManager = TSQFeedSubsManager.getInstance(numberofChannels);
		tsqSubscriptionManager.initializeSubsription();
		
		tsqSubscriptionManager.startSubscription();
		System.out.println("All tickers are going to be subscribed");
		tsqSubscriptionManager.subscribeAll();
		System.out.printf("Done!!\n");
		
	}
}
