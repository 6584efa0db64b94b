package ntp.tsqdb.feeder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ntp.equity.helper.NTPTickerValidator;
import ntp.tsqdb.helper.TSQQueryWriter;
import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.StockRetriever;
import ntp.util.TierTickerRetriever;

/**
 * TSQ DB Feed Adapter
 * 
 * This class is the entry point of the TSQ DB Feed Adapter. It will init
 * subs, send subscribe options etc.
 */

public class TSQFeedSubsManager {
	/**
	 * Used only when TSQDB_SUB_SLEEP is missing, unparsable or 0.
	 */
	private static final int TSQDB_SUB_SLEEP = 1000;
	/**
	 * Used only when TSQDB_SUB_TICKER_ONE_GO is missing, unparsable or 0.
	 */
	private static final int TSQDB_SUB_TICKER_ONE_GO = 80;

	private static int channelId = 0;
	private static TSQFeedSubsManager instance = null;
	private static TSQFeedChannel[] channelArray = null;
	private boolean isRunning = false;
	/**
	 * Shared by all subscribe calls on this instance, so every subscription gets a new, increasing
	 * index.
	 */
	private int idx = 0;

	/**
	 * Number of Channels which will be used to initiate and send subscribe
	 * requests.
	 */

	private int numberOfChannels;

	/**
	 * List of different exchanges where we get market data information from
	 * Quodd. ... used for subscribing to different exchanges for Composite
	 * symbol
	 */
	private Collection<String> exchangeList;

	private TSQFeedSubsManager(int numberOfChannels) {
		this.numberOfChannels = numberOfChannels;
		exchangeList = ExchangeMapPopulator.getInstance().getExchanges();
	}

	/**
	 * Each call builds a new instance and an empty channel array. initializeSubsription must run
	 * before startSubscription or subscribeAll, or the slots are null.
	 */
	public static TSQFeedSubsManager getInstance(int numberOfChannels) {
		instance = new TSQFeedSubsManager(numberOfChannels);
		channelArray = new TSQFeedChannel[numberOfChannels];
		return instance;
	}

	/**
	 * Each call also starts another query writer thread.
	 */
	public void initializeSubsription() {

		// Initialize the Channels
		for (int i = 0; i < numberOfChannels; i++) {
			TSQFeedChannel channel = new TSQFeedChannel(i);
			channelArray[i] = channel;
		}

		invokeQueryWriterThread();
	}

	private void invokeQueryWriterThread() {
		TSQQueryWriter queryWriterThread = new TSQQueryWriter();
		Thread thread = new Thread(queryWriterThread);
		thread.start();

	}

	public void startSubscription() {
		for (int i = 0; i < channelArray.length; i++) {
			channelArray[i].startSubscription();
			System.out.println("Channels init so far - " + i);
		}
	}

	public void subscribe(TSQFeedChannel channel, String ticker, int idx) {
		System.out.println("SUBSCRIBE Ticker - " + ticker);
		try {
			channel.Subscribe(ticker, idx);
		} catch (Exception exp) {
			exp.printStackTrace();
		}

	}

	/* Send SUB requests for TRDS, ROUTER and BBO */
	public void subscribeTSQSymbol(TSQFeedChannel channel, String ticker) {

		String bboTicker = ticker;

		// take care of the Tier info in tickers
		ticker = getNormalizedTicker(ticker);

		// Pink sheets get the raw ticker (tier kept) and the normalized one, and no per-exchange
		// sub tickers.
		if (NTPTickerValidator.isPinkSheet(ticker)) {
			subscribe(channel, bboTicker, ++idx);
			subscribe(channel, ticker, ++idx);
			System.out.println("Got pinks: subscribed " + bboTicker + " and "
					+ ticker);
			return;
		}

		// First Send the TRDS....
		subscribe(channel, ticker, ++idx);

		// Next subscribe for the non composite SubTickers... all the exchanges
		// & Composite, Consolidated tapes
		for (String exchange : exchangeList) {
			// With 3 exchanges a ticker takes 4 subscriptions and idx moves ahead by 4.
			subscribe(channel, ticker + "/" + exchange.toUpperCase(), ++idx);
		}
	}

	/*
	 * This method will subscribe for all the Tickers whose first letter lies
	 * within the configured from/to limits.
	 */
	public void subscribeAll() {
		int count = 0;
		int tickerOnGO = 0;
		int threadSleep = 0;

		char toLimitChar = 'C';
		char fromLimitChar = 'A';

		// The first failing property ends the block, so it and every later value keep their
		// defaults.
		try {
			tickerOnGO = Integer.parseInt(CPDProperty.getInstance()
					.getProperty("TSQDB_SUB_TICKER_ONE_GO"));

			threadSleep = Integer.parseInt(CPDProperty.getInstance()
					.getProperty("TSQDB_SUB_SLEEP"));

			toLimitChar = CPDProperty.getInstance()
					.getProperty("TSQDB_SUB_TICKER_TO_LIMIT").trim().charAt(0);
			fromLimitChar = CPDProperty.getInstance()
					.getProperty("TSQDB_SUB_TICKER_FROM_LIMIT").trim()
					.charAt(0);

		} catch (Exception e) {
			e.printStackTrace();

		}

		// A configured 0 also falls back to the constant, which keeps the modulo below from
		// dividing by zero.
		if (tickerOnGO == 0)
			tickerOnGO = TSQDB_SUB_TICKER_ONE_GO;

		if (threadSleep == 0)
			threadSleep = TSQDB_SUB_SLEEP;

		int tickersSubscribed = 0;

		Collection<String> tickerList = StockRetriever.getInstance()
				.getTickerList();
		int channelNumber = 0;

		// Tickers must be non-empty for charAt(0). The letter limits are inclusive and compare
		// char codes, so they are case sensitive.
		for (String ticker : tickerList) {

			/* Implementing Logic of Max which all ticker to go one at a time. */
			if (ticker.charAt(0) >= fromLimitChar
					&& ticker.charAt(0) <= toLimitChar) {

				count++;

				// Sleeps before the 80th, 160th, ... matching ticker when tickerOnGO is 80.
				if (count % tickerOnGO == 0)
					try {
						Thread.sleep(threadSleep);

					} catch (Exception e) {
						e.printStackTrace();
					}

				tickersSubscribed++;

				// Round robin starting at channel 1: with 3 channels, tickers go to 1, 2, 0, 1,
				// ... numberOfChannels must be above 0.
				channelNumber = tickersSubscribed % numberOfChannels;
				subscribeTSQSymbol(channelArray[channelNumber], ticker);

				String tickerStart = String.valueOf(ticker.charAt(0));

				// An empty set is replaced too. The map is static, so every instance shares it.
				if (subTickerMap.get(tickerStart) == null
						|| subTickerMap.get(tickerStart).size() == 0) {
					Set<String> tickerSet = new HashSet<String>();
					subTickerMap.put(tickerStart, tickerSet);
				}

				subTickerMap.get(tickerStart).add(ticker);

				System.out.println(tickersSubscribed + ")   - " + count
						+ " Total Tickers subscribed till now. And current ticker "
						+ ticker + " subscribed @ Channel - "
						+ channelArray[channelNumber].getChannelId());
			}
		}

	}

	/* Subscribed tickers grouped by their first letter. */
	private static HashMap<String, Set<String>> subTickerMap = new HashMap<String, Set<String>>();

	// This method is to handle the tier info in tickers fetched from DB
	private String getNormalizedTicker(String ticker) {

		Map<String, String> tierMap = TierTickerRetriever.getInstance()
				.getTickerMap();

		// For example "ABC" with tier value "X" becomes "ABC/X".
		if (tierMap.containsKey(ticker)) {
			ticker += "/" + tierMap.get(ticker);
		}

		return ticker;

	}

}
