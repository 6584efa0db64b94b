/*
 * Holds a fixed array of Level 2 channels created at construction and hands each ticker batch to
 * the next unused one. Each call to subscribeLevel2Tickers consumes one channel, so calls beyond
 * the channel count throw ArrayIndexOutOfBoundsException.
 */
package ntp.finralevel2;

import java.util.ArrayList;
import java.util.Collection;

import ntp.finralevel2.channel.FinraLevel2SubsChannel;

public class FinraLevel2SubsManager {

	private int numberOfChannels = 10;
	private int channelCount = 0;
	private FinraLevel2SubsChannel[] channelArray = null;
	
	public FinraLevel2SubsManager(int numberofChannels) 
	{
		numberOfChannels = numberofChannels;
		channelArray = new FinraLevel2SubsChannel[numberofChannels];
		startChannels();
	}

	private void startChannels ()
	{
		FinraLevel2SubsChannel channel;
		
		for (int i = 0; i < numberOfChannels; i++)
		{
			// Names are one-based: the first channel is "FnraChan 1".
			channel = new FinraLevel2SubsChannel("FnraChan " + (i +1));
			channelArray[i] = channel;
		}
	}
	
	
	public void  subscribeLevel2Tickers (Collection<String> tickerList)
	{
		ArrayList<String> cloneList = new ArrayList<String>();
		// The copy lets the caller reuse or change its list after the call.
		cloneList.addAll(tickerList);
		FinraLevel2SubsChannel channel = null;

		channel =  channelArray[channelCount];
		channelCount++;
		

		channel.subscribeLevel2Tickers(cloneList);
		System.out.println("Subscription request sent to " + channel.getName() + "  for  " +tickerList.size() +  " tickers.");
	}
}
