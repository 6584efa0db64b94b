/*
 * Starts the OTC equity process. It reads addresses and a channel count from CPDProperty, loads
 * the BBO ticker list through StockRetriever, and subscribes the tickers in channel-sized batches
 * through one OTCEquitySubscriptionManager. A final batch holding only ULTRACACHE_NEW-ISSUES
 * follows. A JVM memory monitor thread starts when SHOULD_MONITOR_MEMORY is true.
 */
package ntp.otcOnlyEquity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import ntp.equity.subs.EquitySubscriptions;
import ntp.otcOnlyEquity.subs.OTCEquitySubscriptionManager;
import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.JVMMemoryMonitor;
import ntp.util.NTPConstants;
import ntp.util.StockRetriever;

public class OTCEquityCPD {
	public static void main(String[] args) {
	
		int channelCount = 1;
		new EquitySubscriptions();
		String subsIP = CPDProperty.getInstance().getProperty("SUBS_IP"); 
		if(subsIP!=null) {
			// Expects host:port; a value without a colon makes splitStr[1] throw, which ends main.
			String[] splitStr = subsIP.split(":");
			NTPConstants.IP = splitStr[0];
			NTPConstants.PORT = Integer.parseInt(splitStr[1]);
		}
		
		// Default number of channels is 5
		int numberofChannels = 5;
		try {
			// A missing or non-numeric property makes parseInt throw, which leaves the default of
			// 5.
			numberofChannels = Integer.parseInt(CPDProperty.getInstance().getProperty("NO_OF_CHANNELS"));
		} catch (Exception e) {
		}
		// default to BBO
		String exchg = "BBO";		
		System.out.println(new Timestamp(System.currentTimeMillis())+" Exchg: "+exchg);
		ExchangeMapPopulator.getInstance().populateExchangeMap();
		// subscribeTickers is called at most numberofChannels+1 times below: up to
		// numberofChannels-1 full batches, one remainder batch and the ULTRACACHE batch.
		OTCEquitySubscriptionManager equitySubscriptionManager = new OTCEquitySubscriptionManager(numberofChannels+1);
		String snapIP = CPDProperty.getInstance().getProperty("SNAP_IP"); 
		// Overwrites the constants set from SUBS_IP, so steps before this block see the SUBS
		// address and steps after it see the SNAP address.
		if(snapIP!=null) {
			String[] splitStr = snapIP.split(":");
			NTPConstants.IP = splitStr[0];
			NTPConstants.PORT = Integer.parseInt(splitStr[1]);
		}
		StockRetriever.getInstance().populateTickerCache(exchg);
		
		Collection<String> tickerList = StockRetriever.getInstance().getTickerList();
		//Calculate number of tickers in each channel
		int tickersPerChannel = tickerList.size()/numberofChannels;
		System.out.println(new Timestamp(System.currentTimeMillis())+" Total number of tickers: "+tickerList.size());
		System.out.println(new Timestamp(System.currentTimeMillis())+" Tickers per channel: "+tickersPerChannel);
		int count = 0;
		Collection<String> tickerPerChannelList = new ArrayList<String>();
		for (String ticker : tickerList) {
			count++;
			tickerPerChannelList.add(ticker);
			// The last channel takes all leftovers. With 23 tickers and 5 channels,
			// tickersPerChannel is 4, so four batches of 4 go out and the other 7 follow after the
			// loop. With fewer tickers than channels, tickersPerChannel is 0, count never equals
			// it, and all tickers go out as one batch.
			if(count == tickersPerChannel && channelCount!=numberofChannels) {
				System.out.println(new Timestamp(System.currentTimeMillis())+" Number of tickers subscribed to channel "+count);
				equitySubscriptionManager.subscribeTickers(tickerPerChannelList);
				tickerPerChannelList = new ArrayList<String>();
				count = 0;
				channelCount++;
			}
		}
		if(count>0) {
			System.out.println(new Timestamp(System.currentTimeMillis())+" Tickers subscriber (rest of ) "+count);
			equitySubscriptionManager.subscribeTickers(tickerPerChannelList);
		}
		
		//hack to subscribe 'ULTRACACHE' ticker
	 	tickerPerChannelList = new ArrayList<String>();
	 	tickerPerChannelList.add("ULTRACACHE_NEW-ISSUES");
		equitySubscriptionManager.subscribeTickers(tickerPerChannelList);
		
		System.out.println(new Timestamp(System.currentTimeMillis())+" Ticker list completed");
		String runMemoryMonitor = CPDProperty.getInstance().getProperty("SHOULD_MONITOR_MEMORY");
        if(runMemoryMonitor!=null && runMemoryMonitor.equalsIgnoreCase("true")) {
        	System.out.println(new Timestamp(System.currentTimeMillis())+" JVM memory monitor thread started");
        	new Thread(new JVMMemoryMonitor()).start();
        }
	}
}
