package ntp.equity.channel;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.EQTradeSts;
import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;

import com.rentaro.util.Logger;

import java.sql.Timestamp;
import java.util.Collection;

import ntp.equity.EquityController;
import ntp.equity.helper.NTPTickerValidator;
import ntp.equity.subs.EquitySubscriptionManager;
import ntp.util.CPDProperty;
import ntp.util.NTPConstants;
import ntp.util.NTPUtility;
import ntp.util.StockRetriever;

/**
 * EquitySubscriptionChannel is responsible for receiving and processing event
 * like Subscription etc.
 * 
 */
public class EquitySubscriptionChannel extends UltraChan {
	/**
	 * Column indices within each blob table row.
	 */
	private static final int TICKER_POS = 0;

	private static final int INSTRUMENT_POS = 2;

	private String name = "";

	private boolean isRunning = false;
	
	private EquityController controller = null;

	private int idx = 0;

	private int tickerCount;

	private EquitySubscriptionManager equitySubscriptionManager;
	

	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public EquitySubscriptionChannel(String name, EquitySubscriptionManager equitySubscriptionManager) {
		super(NTPConstants.IP, NTPConstants.PORT, name, "password", false);

		this.name = name;
		this.equitySubscriptionManager = equitySubscriptionManager;
		// Must run before startSubscription, so the controller is set before any callback can use
		// it.
		initializeController();
		startSubscription();
	}

	/**
	 * Creates the equity controller that handles the incoming messages.
	 */
	private void initializeController() {
		
		controller = new EquityController();	
	}

	/**
	 * Starts subscription
	 */
	public void startSubscription() {
		// Guards against calling Start() a second time.
		if (!isRunning) {
			Start();
			this.isRunning = true;
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Equity.startSubscription DONE " + name);
		}
	}

	/**
	 * This method will do Subscription
	 * 
	 * @param ticker
	 *            the ticker to Subscribe
	 */
	public synchronized void subscribe(String ticker) {
		// ++idx gives each subscription its own request id, starting at 1 and increasing; the
		// subscription thread and the feed thread both call this, hence synchronized. The
		// stream ID returned is mapped back to this ticker and channel.
		int streamID = Subscribe(ticker, ++idx);
		NTPUtility.updateTickerStreamIDMap(ticker, streamID, this);
		System.out.println("Ticker: " + ticker + " got stream ID: " + streamID);
	}

	/**
	 * This method will do Subscription
	 * 
	 * @param tickerList
	 *            the tickerList to Subscribe
	 */
	public void subscribeTickers(Collection<String> tickerList) {
		// Subscribes on a separate thread so the caller is not blocked. It pauses after every
		// threshold tickers. With the defaults, that means 500 ms after the 200th, 400th, and so
		// on.
		new Thread(new Runnable() {
			public void run() {
				int count = 0;
				int threshold = 200;
				int sleepTime = 500;
				try {
					// If either parse fails, any value not yet parsed keeps its default and
					// Logger.init is skipped.
					threshold = Integer.parseInt(CPDProperty.getInstance().getProperty("THRESHOLD"));
					sleepTime = Integer.parseInt(CPDProperty.getInstance().getProperty("SLEEP_TIME"));
					Logger.init();

				} catch (Exception e) {
					System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel: error while initializing  threshold and sleepTime");
				}

				for (String ticker : tickerList) {
					count++;
					EquitySubscriptionChannel.this.subscribe(ticker);
					// tickerCount keeps growing across calls to subscribeTickers, while count
					// restarts at 0 for each call.
					tickerCount++;
					System.out.println(tickerCount + ") Ticker " + ticker + " subscribed on "
							+ EquitySubscriptionChannel.this.name);
					if (count % threshold == 0) {
						Logger.log(threshold + " tickers subscribed. Total: " + count);
						try {
							Thread.sleep(sleepTime);
						} catch (Exception e) {
							System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel: exception while threashhold thread sleep");
						}
					}
				}
				System.out.println(new Timestamp(System.currentTimeMillis()) + " ___________________________________________"
						+ EquitySubscriptionChannel.this.name + " completed subscriptions ______________________________________________");
			}
		}).start();
	}

	/**
	 * Method called back by subscription thread when new Image event arrives.
	 * 
	 * @param streamName
	 *            is the stream subscription ID value
	 * @param image
	 *            the Image object
	 */
	public void OnImage(String StreamName, Image img) {
		String ticker = img.tkr();
		controller.onUpdateImage(ticker, img);
	}

	/**
	 * Method called back by subscription thread when new data event arrives.
	 * 
	 * @param streamName
	 *            is the stream subscription ID value
	 * @param quote
	 *            the quote object
	 */
	@Override
	public void OnUpdate(String StreamName, EQQuote quote) {
		String ticker = quote.tkr();
		controller.onUpdateQuote(ticker, quote);
	}

	/**
	 * Method called back by subscription thread when new data event arrives.
	 * 
	 * @param streamName
	 *            is the stream subscription ID value
	 * @param q
	 *            the EQBbo object
	 */
	@Override
	public void OnUpdate(String StreamName, EQBbo q) {
		String ticker = q.tkr();
		controller.onUpdateBbo(ticker, q);
	}

	/**
	 * Method called back by subscription thread when new data event arrives.
	 * 
	 * @param streamName
	 *            is the stream subscription ID value
	 * @param trd
	 *            the EQTrade object
	 */
	@Override
	public void OnUpdate(String StreamName, EQTrade trd) {
		String ticker = trd.tkr();
		controller.onUpdateTrade(ticker, trd);
	}

	/**
	 * Method called back by subscription thread when new data event arrives.
	 * 
	 * @param streamName
	 *            is the stream subscription ID value
	 * @param qm
	 *            the EQBboMM object
	 */
	@Override
	public void OnUpdate(String StreamName, EQBboMM qm) {
		String ticker = qm.tkr();

		// check for pink only (protocol 14)
		int protocol = qm.protocol();
		if(protocol != 14){
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Ignore - EQBboMM message - not Pink sheet ticker - " + ticker);
			return;
		}
		controller.onUpdateBbo(ticker, qm);
	}

	/**
	 * Method called back by MMselector thread when new blobtable arrives.
	 * 
	 * @param qry
	 *            is the request id of the blobtable
	 * @param blobTable
	 *            the blobtable response
	 */
	@Override
	public void OnBlobTable(String qry, BlobTable blobTable) {
		// An exception on any row is caught here and ends processing of the remaining rows.
		try {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable qry = " + qry);
			if (blobTable != null) {
				int rowCount = blobTable.nRow();
				System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable rowCount is = " + rowCount);

				
				for (int count = 0; count < rowCount; count++) {
					String ticker = blobTable.GetCell(count, TICKER_POS);
					System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable ticker = " + ticker);
					
					String instrument = blobTable.GetCell(count, INSTRUMENT_POS);
					System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable instrument = <" + instrument+">");

					// Only EQUITY and TSX-OTC rows are considered. A symbol without "/" is treated
					// as a new issue.
					if (instrument.equals("EQUITY")
							|| instrument.equals("TSX-OTC")) {
						if (ticker.contains("/")) {
							// Symbols ending in .CA/TO or .CA/TV are subscribed with their full
							// suffix.
							if(ticker.endsWith(".CA/TO") || ticker.endsWith(".CA/TV")){
								System.out.println(new Timestamp(System.currentTimeMillis()) + " Canadian stock subscribed " + ticker);
								subscribeNewIssue(ticker);
							}else{
								String[] splittedTicker = ticker.split("/");
								// Symbols with more than one "/" fail this check and are skipped
								// without a log line.
								if(splittedTicker.length == 2) {
									String exchange = splittedTicker[1];
									// The suffix is checked with its leading "/" restored, e.g.
									// "ABC/XY" is checked as "/XY".
									if(NTPTickerValidator.isPinkSheet("/"+exchange)) {
										subscribeNewIssue(ticker);
									} else if (NTPUtility.isNasdaqbasicCPD() && exchange.length() < 4) {
											System.out.println(new Timestamp(
													System.currentTimeMillis())
													+ " Received regional update:  "
													+ ticker);
											// if ticker is already subscribed then resubscribe it.
											boolean isTickerSubscribed = this.equitySubscriptionManager.reSubscribeTicker(ticker);
											// If the symbol is not already subscribed, only the
											// part before "/" is subscribed, e.g. "ABC/XY" becomes
											// "ABC".
											if (!isTickerSubscribed) {
												int slashIndex = ticker
														.indexOf("/");
												if (slashIndex != -1) {
													ticker = ticker.substring(
															0, slashIndex);
												}
												System.out
														.println(new Timestamp(
																System.currentTimeMillis())
																+ " Ticker: "
																+ ticker
																+ " was not subscribed earlier so subscribing");
												this.subscribe(ticker);
												// Recorded in the shared ticker list, the same list
												// subscribeNewIssue checks against.
												StockRetriever.getInstance().getTickerList().add(ticker);
											}

									} else {
										System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable not a equity symbol");
									}
								}
							}

						} else {
							subscribeNewIssue(ticker);
						}
					} else {
						System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable not a equity symbol instrument = " + instrument);
					}
				} // end of for loop

			}
		} catch (Exception e) {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable exception is : " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Method called back by subscription thread when new data event arrives.
	 * 
	 * @param streamName
	 *            is the stream subscription ID value
	 * @param trdSts
	 *            the EQTradeSts object
	 */
	@Override
	public void OnUpdate(String StreamName, EQTradeSts trdSts) {
		String ticker = trdSts.tkr();
		controller.onUpdateTradeSts(ticker, trdSts);
	}

	/**
	 * Subscribes only tickers not already in the shared list and then adds them, so a repeated
	 * blob row does not subscribe the same ticker twice.
	 */
	private void subscribeNewIssue(String ticker) {
		Collection<String> tickerList = StockRetriever.getInstance().getTickerList();
		System.out.println(new Timestamp(System.currentTimeMillis()) + " TickerList size: " + tickerList.size());
		if (tickerList.contains(ticker)) {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " EquitySubscriptionChannel.OnBlobTable ticker is alreay in ticker list");
		} else {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " New Issues: Going to subscribe : " + ticker);
			subscribe(ticker);
			tickerList.add(ticker);
		}
	}
}
