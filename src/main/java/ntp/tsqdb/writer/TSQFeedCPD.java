/*
 * Entry point that starts TSQ feed capture. It loads the exchange map, then fills a ticker cache
 * for each name in the comma-separated EXCHG property. Finally it creates, starts and subscribes
 * the feed channels, in that order.
 */
package ntp.tsqdb.writer;

import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.StockRetriever;
import ntp.util.TierTickerRetriever;

public class TSQFeedCPD 
{
		
	public static void main(String[] args) 
	{
		System.out.println("Going to start TSQFeed CPD");
		System.out.println("Lets populate Xchange Map");
		// Must run before TSQFeedSubsManager.getInstance, because that class reads its exchange
		// list from this map when it is built.
		ExchangeMapPopulator.getInstance().populateExchangeMap();
		
			String exchg = CPDProperty.getInstance().getProperty("EXCHG");
			System.out.println("Exchg: "+exchg);
			String[] insts = exchg.split(",");
			for(int i=0; i<insts.length; i++)
			{
				String exchange = insts[i];
				// TIER fills the tier map used to normalize tickers; every other name fills the
				// stock ticker list that subscribeAll walks.
				if( exchange.equals( "TIER" ) )
				{				
					TierTickerRetriever.getInstance().populateTickerCache();
					System.out.println("TIER Tickers are populated");
				}
				else
				{
					StockRetriever.getInstance().populateTickerCache(exchange);
					System.out.println("Tickers are populated for "+ exchange);
				
				}
			}
		
		
		TSQFeedSubsManager tsqSubscriptionManager = TSQFeedSubsManager.getInstance();		
		tsqSubscriptionManager.initializeSubsription();
		tsqSubscriptionManager.startSubscription ();
		System.out.println("All tickers are going to be subscribed");
		tsqSubscriptionManager.subscribeAll();
		System.out.printf("Done!!\n");
		
		
			
	}

	
}
