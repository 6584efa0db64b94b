/*
 * Singleton that owns the feed channels and spreads ticker subscriptions over them. Callers run
 * initializeSubsription, then startSubscription, then subscribeAll. These create the channels and
 * assign raw data directories, start the channels, and walk the stock ticker list in a throttled
 * loop that expands each ticker into one or more feed symbols.
 */
package ntp.tsqdb.writer;

import java.util.Collection;
import java.util.Map;

import ntp.equity.helper.NTPTickerValidator;
import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.StockRetriever;
import ntp.util.TierTickerRetriever;

public class TSQFeedSubsManager
{
	private static final int TSQDB_SUB_SLEEP=1000;
	private static final int TSQDB_SUB_TICKER_ONE_GO=80;
	/**
	 * Built by the first getInstance call; later calls return it with its channels.
	 */
	private static TSQFeedSubsManager instance;
	private static TSQFeedChannel [] channelArray=null; 
	private int numberOfChannels = 1;
	/**
	 * Read from ExchangeMapPopulator when the instance is built, so that map must already be
	 * populated. OB and BB are removed, so no per-exchange symbol is built for them.
	 */
	private Collection<String> exchangeList = ExchangeMapPopulator.getInstance().getExchanges();
	
	
	private TSQFeedSubsManager()
	{		
		exchangeList.remove("OB");
		exchangeList.remove("BB");
		// With one channel, index 0 receives every ticker and index 1 the new-issues subscription
		// made at the end of subscribeAll.
		channelArray = new TSQFeedChannel[numberOfChannels+1];
	}
	public static TSQFeedSubsManager getInstance()
	{		
		if (instance == null)
			instance = new TSQFeedSubsManager();
		return instance;
	}
	
	public void initializeSubsription()
	{
		for(int i=0; i <= numberOfChannels; i++)
		{
			TSQFeedChannel channel = new TSQFeedChannel(i);
			channelArray[i]=channel;
		}
		
		String rawDirectory = CPDProperty.getInstance().getProperty("RAW_DATA_DIRECTORY");
		// Directories are comma-separated and matched to channels by index; a channel with no
		// matching entry keeps a null path.
		String[] paths = rawDirectory.split(",");
		for(int i=0; i < paths.length; i++)
		{
			channelArray[i].setDirectoryPath(paths[i]);
		}		
	}
	
	public void startSubscription ()
	{
		for(int i=0; i<channelArray.length; i++)
		{
			channelArray[i].startSubscription();
			System.out.println("Channels init so far - "+i);
		}
	}
	
	public void subscribeTSQSymbol(TSQFeedChannel channel, String ticker)
	{
		String bboTicker = ticker;
		ticker = getNormalizedTicker(ticker);
		// Pink sheet symbols are subscribed both as given and in tier-normalized form.
		if (NTPTickerValidator.isTSQDBPinkSheet(ticker))
		{
			channel.subscribe(bboTicker);
			channel.subscribe(ticker);
			System.out.println("Got pinks: subscribed "+bboTicker+" and "+ticker);
			return;
		}

		if (NTPTickerValidator.isOTCTicker(ticker) || NTPTickerValidator.isCanadianStock(ticker))
		{
			channel.subscribe(ticker);
		}
		else
		{
			// Any other ticker is subscribed bare, then as ticker/exchange for each remaining
			// exchange, then as ticker/d. For example, ABC with exchanges X and Y gives ABC,
			// ABC/X, ABC/Y and ABC/d.
			channel.subscribe(ticker);
			for(String exchange:exchangeList)
			{
				channel.subscribe(ticker+"/"+exchange);
			}
			channel.subscribe(ticker+"/d");
		}
	}


	public void subscribeAll()
	{
		int count =0;
		int channelNumber=0;
		int tickerOnGO = 0;
		int threadSleep = 0;
		
		char toLimitChar = 'C';
		char fromLimitChar = 'A';
		
		try 
		{
			tickerOnGO=Integer.parseInt(CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_ONE_GO"));
			threadSleep = Integer.parseInt(CPDProperty.getInstance().getProperty("TSQDB_SUB_SLEEP"));
			toLimitChar = CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_TO_LIMIT").trim().charAt(0);
			fromLimitChar = CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_FROM_LIMIT").trim().charAt(0);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// A failed or zero read falls back to 80 tickers per batch and a 1000 ms sleep.
		if(tickerOnGO==0)
		{
			tickerOnGO=TSQDB_SUB_TICKER_ONE_GO;
		}
		
		if(threadSleep==0)
		{
			threadSleep=TSQDB_SUB_SLEEP;
		}
		
		int tickersSubscribed=0;		
		Collection<String> tickerList = StockRetriever.getInstance().getTickerList();
		for(String ticker:tickerList)
		{			
			if(ticker.charAt(0) >=fromLimitChar && ticker.charAt(0) <=toLimitChar)
			{
				count+=1;
				// Pauses before every tickerOnGO-th ticker in range; with the default, that is
				// before the 80th, the 160th and so on.
				if(count%tickerOnGO == 0)
				{
					try 
					{
						Thread.sleep(threadSleep);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				tickersSubscribed+=1;
				channelNumber = tickersSubscribed%numberOfChannels;
				
				subscribeTSQSymbol(channelArray[channelNumber], ticker);
				System.out.println(tickersSubscribed + ")"+ "   - " + count + " Total Tickers subscribed till now. And current ticker " + ticker + " subscribed @ Channel - " + channelArray[channelNumber].getChannelId());
				
			}
		}					
		tickersSubscribed+=1;
		channelNumber = tickersSubscribed%numberOfChannels;
		channelArray[channelNumber+1].subscribe("ULTRACACHE_NEW-ISSUES");
	}
	
	/**
	 * Appends /value for tickers found in the tier map, so ABC mapped to Q becomes ABC/Q; other
	 * tickers pass through unchanged.
	 */
	private String getNormalizedTicker(String ticker)
	{
		Map<String, String> tierMap = TierTickerRetriever.getInstance().getTickerMap();
		if(tierMap.containsKey(ticker))
		{
			ticker=ticker+"/"+tierMap.get(ticker);
		}

		return ticker;
	}

}
