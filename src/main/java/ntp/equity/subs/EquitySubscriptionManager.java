/*
 * Spreads ticker batches over a fixed array of EquitySubscriptionChannel objects created in the
 * constructor, one batch per channel. It also re-subscribes single tickers on whichever channel
 * NTPUtility reports for them, and adds each re-subscribed ticker to StockRetriever's ticker list.
 */
package ntp.equity.subs;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import ntp.equity.channel.EquitySubscriptionChannel;
import ntp.util.NTPUtility;
import ntp.util.StockRetriever;

public class EquitySubscriptionManager {

	/**
	 * The constructor always overwrites this default with its argument.
	 */
	private int  numberOfChannels = 6;
	private int channelCount = 0;
	private EquitySubscriptionChannel[] channelArray = null;
	
	public EquitySubscriptionManager(int channels)
	{
		numberOfChannels = channels;
		channelArray = new EquitySubscriptionChannel[channels];
		startChannels();
	}
	
	private void startChannels()
	{
		for (int i = 0; i < numberOfChannels; ++i)
		{
			final EquitySubscriptionChannel channel = new EquitySubscriptionChannel("EqtyChan " + (i+1), this);
			channelArray[i] = channel;
		}
	}
	
	public  void subscribeTickers(Collection<String>  tickerList)
	{
		// The collection is copied so the channel gets its own list. Each call takes the next
		// channel in order, and channelCount is never reset, so a call after the last channel
		// throws ArrayIndexOutOfBoundsException.
		final ArrayList<String> cloneList = new ArrayList<String>();
		cloneList.addAll(tickerList);
		final  EquitySubscriptionChannel channel = channelArray[channelCount];
		channelCount++;
		channel.subscribeTickers(cloneList);
	}
	public boolean reSubscribeTicker(String ticker){
		
		// Cuts the ticker at its first '/', so "IBM/N" is looked up as "IBM". A streamID of -1
		// skips the unsubscribe step, and only a null channel makes the method return false.
		int index=ticker.indexOf("/");
		if(index!=-1){
			ticker=ticker.substring(0,index);
		}
		int streamID = NTPUtility.getStreamID(ticker);
		EquitySubscriptionChannel channel = (EquitySubscriptionChannel)NTPUtility.getSubscribedChannel(ticker);
			
		if(channel!=null && streamID!=-1){
			channel.Unsubscribe(streamID);
			channel.subscribe(ticker);
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker: " + ticker + " re-subscribed with streamID: "+streamID);
			StockRetriever.getInstance().getTickerList().add(ticker);
			return true;
		}
		else if(channel!=null){
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker: " + ticker + " was not subscribed earlier so subscribing");
			channel.subscribe(ticker);
			StockRetriever.getInstance().getTickerList().add(ticker);
			return true;
		}
		else{
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Re-subscription failed for ticker: " + ticker);
			return false;
		}
	}
}
