/*
 * Starts FINRA Level 2 subscriptions and then builds query files. It fills the stock and tier
 * ticker caches, then reads SUBS_TYPE: TICKERS sends a configured list through one channel, and
 * anything else splits the whole cached ticker list into batches, one per channel.
 * FinraLevel2SubsManager uses its channels in call order, and FinraLevel2QueryManager runs only
 * after every request is sent.
 */
package ntp.finralevel2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ntp.finralevel2.distributor.FinraLevel2QueryManager;
import ntp.util.CPDProperty;
import ntp.util.StockRetriever;
import ntp.util.TierTickerRetriever;

public class FinraLevel2CPD {

	public static void main(String[] args) 
	{
		String[] tkrs = {"AA22PL"};
        StockRetriever.getInstance().populateTickerCache("BBO");
        TierTickerRetriever.getInstance().populateTickerCache();
		CPDProperty prop = CPDProperty.getInstance();
		// A missing SUBS_TYPE gives null, which equalsIgnoreCase rejects, so the batched branch
		// runs.
		boolean isSubTypeTicker =  "TICKERS".equalsIgnoreCase(prop.getProperty("SUBS_TYPE"));
		if (isSubTypeTicker)
		{
			String tickers = prop.getProperty("TICKERS");
			if (tickers ==  null) {
				tickers = "AAPL";
			}
			// Entries are not trimmed, so "X, Y" keeps a leading space on the second ticker.
			tkrs = tickers.split(",");

			ArrayList <String> list = new ArrayList<String>();
			for (int i = 0; i < tkrs.length; i++)
			{
				list.add(tkrs[i]);
			}

			FinraLevel2SubsManager finraSubscriptionManager  = new FinraLevel2SubsManager(1);
			finraSubscriptionManager.subscribeLevel2Tickers(list);
		}
		else
		{
			int numberofChannels = 10;
			
			try
			{
				// A missing or non-numeric value makes parseInt throw, leaving the default of 10.
				numberofChannels = Integer.parseInt( CPDProperty.getInstance().getProperty("NO_OF_CHANNELS"));
			}
			catch (Exception e)
			{}
			FinraLevel2SubsManager finraSubscriptionManager  = new FinraLevel2SubsManager(numberofChannels);
			Collection<String> tickerList = StockRetriever.getInstance().getTickerList();
			// Dividing by channels minus one, rounded up, leaves the last channel for the remainder.
			// Example: 1005 tickers and 10 channels gives 112 each, eight full batches (896) and 109
			// left. NO_OF_CHANNELS of 1 divides by zero.
			int tickersPerChannel = (tickerList.size() + numberofChannels - 2)/(numberofChannels - 1);
			System.out.println("Total number of tickers: " + tickerList.size());
			System.out.println("Tickers per channel: " + tickersPerChannel);
			
			Collection<String> tickerPerChannelList = new ArrayList<String>();
			String ticker;
			int count =0;
			//now split it per channel
			for (Iterator<String> iterator = tickerList.iterator(); iterator.hasNext();) 
			{
				count++;
				ticker = iterator.next();
				tickerPerChannelList.add(ticker);
				// Each full batch goes to the next channel, and a fresh list starts the next
				// batch.
				if (count == tickersPerChannel )
				{
					System.out.println("Number of tickers subscribed to channel " + count);
					finraSubscriptionManager.subscribeLevel2Tickers(tickerPerChannelList);
					tickerPerChannelList = new ArrayList<String>();
					count  =0;
				}
			}
			System.out.println("Tickers subscriber (rest of ) " + count);
			// This call always runs, so when the count divides evenly an empty list goes to one
			// more channel.
			finraSubscriptionManager.subscribeLevel2Tickers(tickerPerChannelList);
		
		}
		FinraLevel2QueryManager manager = FinraLevel2QueryManager.getInstance();
		manager.buildQueryFiles();
		System.out.println("Done!");
		
	}
}
