/*
 * Subscribes tickers on a QuoddFeed UltraChan connection and forwards each incoming regional
 * quote, BBO, trade and pink-sheet market-maker BBO to the TSQController singleton. The
 * constructor starts the channel, loads the exchange list used to build per-exchange stream names,
 * and launches a background thread that logs the update counter. updateCount rises once per
 * subscribeTSQSymbol call and once per forwarded update, and the logging thread reads it.
 */
package ntp.tsq.channel;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;

import com.rentaro.util.Logger;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

import ntp.equity.helper.NTPTickerValidator;
import ntp.tsq.TSQController;
import ntp.util.ExchangeMapPopulator;
import ntp.util.NTPConstants;
import ntp.util.TierTickerRetriever;

public class TSQSubsChannel extends UltraChan{

	private boolean isRunning = false;
	private String name;
	private long updateCount = 0;
	private long logStartTime;
	/**
	 * Subscription index that is pre-incremented on each Subscribe, so the first stream gets 1 and
	 * every stream gets a distinct value.
	 */
	private int idx = 0;	
	private Collection<String> exchangeList;
	
	public TSQSubsChannel(String subsChannelName) {
		super(NTPConstants.IP,NTPConstants.PORT,subsChannelName,"password",false);
		name = subsChannelName;
		startSubscription();
		// Loaded once here; the default branch of subscribeTSQSymbol adds one stream for each
		// entry.
		exchangeList = ExchangeMapPopulator.getInstance().getExchanges();
		startLoggingThread();
	}

	
	public void subscribe(String ticker, int idx) {
		Subscribe(ticker, idx);
		Logger.log("Subscribed " + ticker + " to "+ name);
	}
	
	
	public String getName() {
		return name;
	}
	
	public long getUpdateCount() {
		return updateCount;
	}
	
	public void incrementUpdateCount() {
		updateCount++;
	}
	
	/**
	 * starts the subscription for this ucp channel
	 */
	public void startSubscription(){
		// Guards Start, so repeated calls on one instance start the channel only once.
		if(!isRunning){
			Start();
			isRunning = true;
			System.out.println(new Timestamp(System.currentTimeMillis()) + " TSQ Channnel - "  +  name + " startSubscription DONE ");
		}
		
	}
	
	/**
	 * subscribes a ticker symbol for this ucp channel
	 * @param ticker
	 */
	public void subscribeTSQSymbol(String ticker) {
		
		String bboSymbol = ticker;
		
		// bboSymbol keeps the raw symbol. The normalized name decides the branch and is the stream
		// subscribed; for example, ABC becomes ABC/T when the tier map maps ABC to T.
		ticker = getNormalizedTicker(ticker);
		
		if (NTPTickerValidator.isPinkSheet(ticker)) {
			// Pink sheets get both the raw stream and the tiered stream, using two indexes.
			subscribe(bboSymbol, ++idx);
			subscribe(ticker, ++idx);
			System.out.println("Got pinks: subscribed " + bboSymbol + " and " + ticker);
			incrementUpdateCount();
		} else if (NTPTickerValidator.isCanadianStock(ticker)) {
			subscribe(ticker, ++idx);
			incrementUpdateCount();
		} else {
			subscribe(ticker, ++idx);			
			incrementUpdateCount();
			// With exchanges q and n this subscribes ABC, ABC/Q and ABC/N, advancing idx by three.
			for (String exchName : exchangeList)
				subscribe(ticker + "/" + exchName.toUpperCase(), ++idx);
		}
		
		
	}
	
	@Override
	public void OnImage(String streamName, Image img) {
	}
	
	/*
	 * UCP regional quote update handler 
	 */
	@Override
	public void OnUpdate(String streamName, EQQuote quote) {
		
		String ticker = quote.tkr();
		TSQController.getInstance().OnUpdate(ticker, quote);
		incrementUpdateCount();
		
		
	}

	@Override
	public void OnUpdate(String streamName, EQBbo bbo) {

		String ticker = bbo.tkr();
		TSQController.getInstance().OnUpdate(ticker, bbo);
		incrementUpdateCount();
		
	}
	
	  @Override
	  public void OnUpdate(String streamName, EQTrade trd)
	  {
		  String ticker = trd.tkr();
		  TSQController.getInstance().onUpdateTrade(ticker, trd);
		  incrementUpdateCount();
		  
	  }
	  
	  /**
	   * Market-maker BBOs are forwarded only for pink-sheet tickers; others are dropped without
	   * counting.
	   */
	  public void OnUpdate(String streamName, EQBboMM bbo) {
		  
				  String ticker = bbo.tkr();
				  if (NTPTickerValidator.isPinkSheet(ticker))  {
					  
					TSQController.getInstance().onUpdateQuote(ticker, bbo);
					incrementUpdateCount();
				  }
	  
	 }

	private void startLoggingThread() {
		// Polls every 2 s and logs the counter once more than 10 s have passed; since logStartTime
		// starts at 0, the first pass logs at once. The loop has no exit, and Logger.init failures
		// are ignored.
		Thread th = new Thread( new Runnable() {
			public void run() {
				try {
				    Logger.init();
				} catch( Exception ex ) {
				}
				while (true) {
					if (System.currentTimeMillis() - logStartTime > 10000) {
						Logger.log("Subs count(" + name + ") " + updateCount);
						logStartTime = System.currentTimeMillis();
					}
					
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {				
					}
				}
				
			}
		});
		
		th.start();
		
	}
	
	private String getNormalizedTicker(String ticker) {
		Map<String,String> tickerMap = TierTickerRetriever.getInstance().getTickerMap();
		
		if (tickerMap.containsKey(ticker)) {
			String tier = tickerMap.get(ticker);
			ticker += "/" + tier;
		} else {
			ticker = NTPTickerValidator.getCanadianTickerFormat(ticker);
		}
		return ticker;
	}
}
