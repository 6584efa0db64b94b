/*
 * A feed channel that opens its connection and starts on construction, subscribes tickers on
 * request, and hands every incoming image, quote, BBO, trade and trade-status message to one
 * OTCEquityController by ticker. Bulk subscription runs on its own thread and pauses after each
 * batch. Blob-table replies are screened row by row, and eligible new equity tickers are
 * subscribed. Duplicates are avoided through the shared ticker list from StockRetriever, while
 * NTPUtility records which stream ID belongs to which ticker and channel.
 */
package ntp.otcOnlyEquity.channel;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.EQTradeSts;
import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;

import com.rentaro.util.Logger;

import java.sql.Timestamp;
import java.util.Collection;

import ntp.equity.helper.NTPTickerValidator;
import ntp.otcOnlyEquity.OTCEquityController;
import ntp.otcOnlyEquity.subs.OTCEquitySubscriptionManager;
import ntp.util.CPDProperty;
import ntp.util.NTPConstants;
import ntp.util.NTPUtility;
import ntp.util.StockRetriever;

/**
 * This channel is used only to subscribe for equity tickers
 */

public class OTCEquitySubscriptionChannel extends UltraChan {
	/**
	 * Column indexes read from each blob-table row: the ticker is in column 0 and the instrument
	 * type in column 2.
	 */
	private static final int INSTRUMENT_POS = 2;
	private static final int TICKER_POS = 0;
	private String name = "";
	private boolean isRunning = false;
	private OTCEquityController controller = null;
	/**
	 * Request-id counter for Subscribe, shared by every subscribe path.
	 */
	private int idx = 0;
	/**
	 * Running total across all subscribeTickers calls, unlike the per-call count inside the
	 * thread.
	 */
	private int tickerCount;
	private OTCEquitySubscriptionManager equitySubscriptionManager;
	public OTCEquitySubscriptionChannel(String name,OTCEquitySubscriptionManager equitySubscriptionManager) {
		super(NTPConstants.IP, NTPConstants.PORT, name, "password", false);
		this.name = name;
		this.equitySubscriptionManager=equitySubscriptionManager;
		// The controller is set before startSubscription, so callbacks that arrive after Start()
		// find it in place.
		initializeController();
		startSubscription();
	}

	private void initializeController() {
		controller = new OTCEquityController();
	}  

	public void startSubscription() {
		// The flag turns repeated calls into no-ops, so Start() runs once per channel.
		if (!isRunning) { 
			Start();
			isRunning = true;
			System.out.println("Equity.startSubscription DONE " + name);
		}

	}

	/**
	 * The request id is incremented before use, so the first one is 1; the returned stream id is
	 * mapped to this channel. Synchronized, as the subscription thread and the feed thread both
	 * call it.
	 */
	public synchronized void subscribe(String ticker) {
		int streamID = Subscribe(ticker,++idx);
		NTPUtility.updateTickerStreamIDMap(ticker, streamID, this);
		System.out.println("Ticker: " + ticker + " got stream ID: " + streamID);
	}

	/**
	 * Returns at once. Subscribing runs on a new thread, so the caller and the feed callbacks are
	 * not blocked.
	 */
	public void subscribeTickers(final Collection<String> tickerList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;

				int threshold = 200;
				int sleepTime = 500;

				try {
					// If the first parse fails, both defaults stay. If only the second fails, the
					// new threshold is kept with the default sleep. Either failure also skips
					// Logger.init().
					threshold = Integer.parseInt(CPDProperty.getInstance().getProperty("THRESHOLD"));
					sleepTime = Integer.parseInt(CPDProperty.getInstance().getProperty("SLEEP_TIME"));
					Logger.init();
				} catch (Exception e) {
					System.out.println(new Timestamp(System.currentTimeMillis())
							+ " OTCOTCEquitySubscriptionChannel: error while initializing  threshhold and sleepTime");
				}

				for (String ticker : tickerList) {
					count++;
					String tempTicker = ticker;
					subscribe(ticker);
					if (!tempTicker.equals(ticker))
						System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker converted from " + tempTicker + " to "
								+ ticker);
					tickerCount++;
					System.out.println(tickerCount + ") Ticker " + ticker + " subscribed on " + name);
					// THRESHOLD must be non-zero, since it is used as a modulus. For example, with
					// 200 and 500 ms, 450 tickers pause after the 200th and 400th, two pauses in
					// all.
					if (count % threshold == 0) {
						Logger.log(threshold + " tickers subscribed. Total: " + count);

						try {
							Thread.sleep(sleepTime);
						} catch (Exception e) {
							System.out.println("OTCEquitySubscriptionChannel: exception while threashhold thread sleep");
						}

					}
				}

				System.out.println("___________________________________________" + name
						+ " completed subscriptions ______________________________________________");

			}
		}).start();

	}

	/**
	 * Each callback takes the message's own ticker and forwards it. StreamName is not used.
	 */
	public void OnImage(String StreamName, Image img) {
		// receiving initial snapshot
		String ticker = img.tkr();
		controller.onUpdateImage(ticker, img);
	}

	public void OnUpdate(String StreamName, EQQuote quote) {
		String ticker = quote.tkr();
		controller.onUpdateQuote(ticker, quote);
	}

	public void OnUpdate(String StreamName, EQBbo q) {
		String ticker = q.tkr();
		controller.onUpdateBbo(ticker, q);
	}

	public void OnUpdate(String StreamName, EQTrade trd) {
		String ticker = trd.tkr();
		controller.onUpdateTrade(ticker, trd);
	}

	public void OnBlobTable(String qry, BlobTable blobTable) {
		try{

			System.out.println();
			System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable qry = "+qry);

			// A null table is ignored. Any exception in a row is caught below and ends processing
			// of the remaining rows.
			if(blobTable!=null){
				int rowCount=blobTable.nRow();
				System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable rowCount is = "+rowCount);
				for(int count=0;count<rowCount;count++){
					String ticker = blobTable.GetCell(count,TICKER_POS);
					System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable ticker = "+ticker);
					String instrument=blobTable.GetCell(count,INSTRUMENT_POS);
					System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable instrument = "+instrument);

					// Only EQUITY and TSX-OTC rows pass. A ticker with no slash goes straight to
					// subscribeNewIssue.
					if(!instrument.equals("EQUITY") && !instrument.equals("TSX-OTC"))
					{
						System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable not a equity symbol instrument = "+instrument);
					}
					else if(ticker.contains("/")){
						// Tickers ending in .CA/TO or .CA/TV skip the exchange checks and are
						// treated as new issues.
						if(ticker.endsWith(".CA/TO") || ticker.endsWith(".CA/TV")){
							System.out.println(new Timestamp(System.currentTimeMillis()) +" Canadian stock subscribed "+ ticker);
							subscribeNewIssue(ticker);
						}else{
							String[] splittedTicker = ticker.split("/");

							// Only a single slash qualifies. For example, ABC/XY gives exchange XY
							// (length 2), which can pass the length check below, while A/B/C gives
							// three parts and is dropped silently.
							if(splittedTicker.length==2){
								String exchange = splittedTicker[1];
								if (!NTPTickerValidator.isPinkSheet("/" + exchange)) {
									// regional tickers are only subscribed when it's nasdaqbasicCPD
									if(NTPUtility.isNasdaqbasicCPD() && exchange.length()<4){
										System.out.println(new Timestamp(System.currentTimeMillis()) +" Received regional update:  "+ ticker);
										// A resubscribe is tried first. A fresh subscribe, plus
										// adding the ticker to the shared list, happens only when
										// the manager reports the ticker was not subscribed
										// before.
										boolean isTickerSubscribed = equitySubscriptionManager.reSubscribeTicker(ticker);
										if (!isTickerSubscribed) {
											System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker: " + ticker
													+ " was not subscribed earlier so subscribing");
											subscribe(ticker);
											StockRetriever.getInstance().getTickerList().add(ticker);	
										}
									}else{
										System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable not a equity symbol");
									}
								}
							}
						}
					}else{
						subscribeNewIssue(ticker);
					}
				}
			}
		}catch(Exception e){
			System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable exception is : ");
			e.printStackTrace();
		}

	}

	public void OnUpdate(String StreamName, EQTradeSts trdSts) {
		// trade state handling
		String ticker = trdSts.tkr();
		controller.onUpdateTradeSts(ticker, trdSts);
	}

	private void subscribeNewIssue(String ticker) {
		Collection<String> tickerList=StockRetriever.getInstance().getTickerList();
		System.out.println(new Timestamp(System.currentTimeMillis())  +" TickerList size: "+tickerList.size());
		// The shared ticker list decides novelty, so a ticker already present from any earlier
		// path is never subscribed twice here.
		if(tickerList.contains(ticker)){
			// already subscribed, so not subscribing again
			System.out.println(new Timestamp(System.currentTimeMillis()) +" OTCEquitySubscriptionChannel.OnBlobTable ticker is alreay in ticker list");
		}else{
			System.out.println(new Timestamp(System.currentTimeMillis()) +" New Issues: Going to subscribe : "+ticker);
			subscribe(ticker);

			// Added after subscribing, so later blob rows for the same ticker are skipped.
			tickerList.add(ticker);
		}
	}
}
