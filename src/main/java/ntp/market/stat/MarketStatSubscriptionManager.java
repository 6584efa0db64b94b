/*
 * Runs a feed channel that subscribes to the tickers loaded for "BBO" and hands each image and
 * trade to MarketStatController. main sets up in order: the exchange map used for market center
 * codes, the controller, then the ticker list stored as an array. After that it starts the channel
 * and subscribes in batches on a background thread. The callbacks pass the message's own ticker
 * rather than the stream name.
 */
package ntp.market.stat;

import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;

import com.rentaro.util.Logger;

import java.sql.Timestamp;

import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.NTPConstants;
import ntp.util.StockRetriever;

public class MarketStatSubscriptionManager extends UltraChan {

	private static MarketStatSubscriptionManager instance = new MarketStatSubscriptionManager();
	private boolean isRunning = false;
	private String[] tickersArray = null;
	/**
	 * Each subscription gets the next integer tag, starting at 1.
	 */
	private int idx = 0;

	private MarketStatSubscriptionManager() {
		super(NTPConstants.IP, NTPConstants.PORT, "mkt_stat", "mkt_stat", false);
	}

	public static MarketStatSubscriptionManager getInstance() {
		return instance;
	}

	/** The collector: subscribes the tickers the feed lists for BBO and keeps their statistics. */
	public static void main(String[] args) {
		ExchangeMapPopulator.getInstance().populateExchangeMap();
		MarketStatController.getInstance();
		StockRetriever.getInstance().populateTickerCache("BBO");
		instance.initializeTickerArray(StockRetriever.getInstance().getTickerList().toArray(new String[0]));
		instance.startSubscription();
		instance.openAll();
	}
	
	public void initializeTickerArray(String[] tkrs){
		tickersArray = tkrs;
	}

	public void startSubscription() {

		// Prevents Start from being called a second time on the channel.
		if (!isRunning) {
			System.out.println(new Timestamp(System.currentTimeMillis())+" Starting UC channel for subscription of tickers and obtaining data");
			Start();
			isRunning = true;
		}
	}

	public void openAll() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int count = 0;
				// Defaults of 200 and 500 ms stay in effect if the properties can't be read. A
				// failure on THRESHOLD also skips SLEEP_TIME and Logger.init.
				int threshold = 200;
				int sleepTime = 500;
				try {
				threshold = Integer.parseInt(CPDProperty.getInstance().getProperty("THRESHOLD"));
				sleepTime = Integer.parseInt(CPDProperty.getInstance().getProperty("SLEEP_TIME"));
				Logger.init();
				} catch (Exception e) {
					System.out.println(new Timestamp(System.currentTimeMillis())+" MarketStatSubscriptionManager: error while initializing  threshhold and sleepTime");
				}
				// initializeTickerArray must have been called before openAll runs, since the loop
				// reads tickersArray.
				System.out.println(new Timestamp(System.currentTimeMillis())+" MarketStatSubscriptionnManager.openAll  subcribing tickers to UC. Total tickers = " + tickersArray.length);
				for (String ticker : tickersArray ) {
					count++;
					Subscribe(ticker, Integer.valueOf(++idx));
					// Pauses after every threshold subscriptions, e.g. 1000 tickers at 200 give
					// five pauses of sleepTime ms.
					if (count % threshold == 0) {
						try {
							Thread.sleep(sleepTime);
						}
						catch (Exception e) {
							System.out.println(new Timestamp(System.currentTimeMillis())+" MarketStatSubscriptionManager: exception while threashhold thread sleep");
						}
					}
				}
				System.out.println(new Timestamp(System.currentTimeMillis())+" MarketStatSubscriptionManager: completed subscriptions");
			}
		}).start();
	}

	@Override
	public void OnImage(String StreamName, Image img) {

		String ticker = img.tkr();
		MarketStatController.getInstance().onUpdateImage(ticker, img);
	}

	@Override
	public void OnUpdate(String StreamName, EQTrade trd) {

		String ticker = trd.tkr();
		MarketStatController.getInstance().onUpdateTrade(ticker, trd);
	}
}
