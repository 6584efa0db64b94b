/*
 * Reads the comma-separated EXCHG property and fills the StockRetriever ticker cache for each
 * entry, using the pink-sheet loader for PINK_TRADE_TICKERS. It then opens one channel named
 * TrdSmry and subscribes every cached ticker on it. For each trade update that is flagged as a
 * summary, it prints the ticker, _acVol and protocol. The constructor starts the channel, so
 * subscriptions always follow Start.
 */
package ntp.test;

import QuoddFeed.msg.EQTrade;
import QuoddFeed.util.UltraChan;

import java.sql.Timestamp;
import java.util.Collection;

import ntp.util.CPDProperty;
import ntp.util.NTPConstants;
import ntp.util.StockRetriever;

public class TradeSummaryChannel extends UltraChan{
	private String name = "";
	/**
	 * Keeps startSubscription from calling Start a second time on the same channel.
	 */
	private boolean isRunning = false;
	/**
	 * Pre-incremented in subscribe, so the first ticker is passed 1, the second 2, and so on.
	 */
	private int idx = 0;

	public TradeSummaryChannel(String name) {
		super(NTPConstants.IP, NTPConstants.PORT, name, "password", false);
		this.name = name;
		startSubscription();
	}
	
	public void startSubscription()
	{
		if (! this.isRunning)
		{
			this.Start();
			isRunning = true;
			System.out.println(new Timestamp(System.currentTimeMillis()) + " TradeSummaryChannel.startSubscription DONE " + this.name);
		}
	}
	
	public void subscribe(String ticker) 
	{
		int streamId = this.Subscribe(ticker, ++idx );
		System.out.println("Ticker: " + ticker + " got stream ID: " + streamId );
	}
	
	public void OnUpdate(String StreamName, EQTrade trd) 
	{
		String ticker = trd.tkr();
		// Non-summary trades are ignored, so only summary trades produce output.
		if (trd.IsSummary()) 
			System.out.println(new Timestamp(System.currentTimeMillis()) + " " + ticker + "  " + trd._acVol + " " + trd.protocol());
	}
	
	public static void main(String[] args)
	{
		try 
		{
	        CPDProperty prop = CPDProperty.getInstance();
	        String exchg = prop.getProperty("EXCHG");
	        System.out.println(new Timestamp(System.currentTimeMillis()) + " Exchg: " + exchg);
	        String [] insts = exchg.split(",");
	        
	        for (int i=0; i<insts.length; i++) 
	        {
	        	String exchange = insts[i];
	        	// The match ignores case; any other entry is treated as an exchange name for
	        	// populateTickerCache.
	        	if (exchange.equalsIgnoreCase("PINK_TRADE_TICKERS")) 
	        		StockRetriever.getInstance().populatePinkSheetTickers();
	        	else StockRetriever.getInstance().populateTickerCache(exchange);
	        }
	        
	        Collection<String> tickerList = StockRetriever.getInstance().getTickerList();
	        System.out.println(new Timestamp(System.currentTimeMillis()) + " Total number of tickers: " + tickerList.size());

	        TradeSummaryChannel channel = new TradeSummaryChannel("TrdSmry");
	        
	        int count = 0;
	        for (String ticker: tickerList) 
	        {
	        	// With 1200 tickers, count reaches 500 and 1000, so the loop sleeps twice, 400 ms
	        	// in all.
	        	++count;
	        	channel.subscribe(ticker);
	        	// Pause briefly after every 500 subscriptions
	        	if (count%500 == 0) Thread.sleep(200);
	        }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
