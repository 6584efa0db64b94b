/*
 * Connects to the feed, subscribes tickers for level-2 data in timed blocks, and passes
 * market-maker quote updates to a controller. The constructor starts the connection, then builds
 * the controller and a query builder thread around one private message queue.
 * subscribeLevel2Tickers runs on its own thread and pauses after each block for imgCount to catch
 * up. OnOpenComplete raises imgCount for every '+' message, and the subscribing thread resets it
 * after each block.
 */
package ntp.finralevel2.channel;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQQuoteMM;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.util.UltraChan;

import com.rentaro.messagequeue.MessageQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ntp.finralevel2.FinraLevel2Controller;
import ntp.finralevel2.distributor.FinraLevel2QueryBuilder;
import ntp.util.CPDProperty;
import ntp.util.NTPConstants;
import ntp.util.TierTickerRetriever;

public class FinraLevel2SubsChannel extends UltraChan {

	private boolean isRunning = false;
	/**
	 * Volatile because the subscribing thread polls it while OnOpenComplete raises it under this
	 * object's lock.
	 */
	private volatile int imgCount;
	/**
	 * Running total over every call, never reset, used only to number the log lines.
	 */
	private int tickerCount;
	private int onMessageCount;
	private MessageQueue messageQueue = new MessageQueue();
	private String name = "";
	private FinraLevel2Controller controller = null;
	private Collection<String> tickerList = new ArrayList<String>();

	public FinraLevel2SubsChannel(String name) {
		super(NTPConstants.IP, NTPConstants.PORT, name , "password",false);
		this.name = name;
		// Start() runs before the controller and query builder exist, so an update that arrives in
		// between would find controller still null.
		this.startSubscription();
		initializeController();
		// The controller and the query builder share messageQueue, and the builder thread drains
		// it.
		startQuerybuilder();
	}

	private void initializeController() {
		controller = new FinraLevel2Controller(messageQueue);
	}

	private void startQuerybuilder() {
		FinraLevel2QueryBuilder queryBuilder = new FinraLevel2QueryBuilder(name);
		queryBuilder.setDoRun(true);
		queryBuilder.setMessageQueue(messageQueue);
		queryBuilder.start();
	}

	public void startSubscription() {
		// The flag keeps a second call from calling Start() again, though the check is not
		// synchronized.
		if( !isRunning ){
			Start();
			isRunning = true;
			System.out.println("Options.startSubscription DONE " + name);
		}
	}
	
	public String getName() {
		return name;
	}

	public void subscribe(String ticker){
		SubscribeLevel2(ticker, "User-defined", true, this);
	}
	
	public void subscribeLevel2Tickers(final Collection<String> tickerList) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				int count = 0;
				long startTime;
				// Stays 100 when the TICKERS_ON_A_GO property is missing or not a number.
				int tickersOnAGo = 100;
				try {
					tickersOnAGo = Integer.parseInt(CPDProperty.getInstance().getProperty("TICKERS_ON_A_GO"));
					System.out.println("Tickers on a go: " + tickersOnAGo);
				} catch (Exception e) {
					System.out.println("Problem in reading tickers on a go: Setting default: " + tickersOnAGo);
				}
				for (String ticker : tickerList) {
					count++;
					String originalTicker = ticker;
					ticker = getNormalizedTicker(ticker);
					subscribe(ticker);
					if (!originalTicker.equals(ticker)) {
						System.out.println("Ticker converted from " + originalTicker + " to " + ticker);
					}
					tickerCount += 1;
					System.out.println(tickerCount + ") Ticker " + ticker + " subscribed on " + name);
					// after each block of subscriptions, wait (at most 10 seconds) for their open-complete replies
					if (count >= tickersOnAGo) {
						count = 0;
						startTime = System.currentTimeMillis();
						// With tickersOnAGo 100, the 100th subscription starts a poll every 200
						// ms. It ends after 100 replies or about 10 seconds, roughly 50 polls. An
						// interrupt is printed and polling goes on.
						while (imgCount < tickersOnAGo) {
							try {
								Thread.sleep(200);
								if (System.currentTimeMillis() - startTime > 10000) {
									System.out.println("Img count was " + imgCount + " waited for 10 seconds, now breaking");
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Reset under the same lock as the increment, so it can't land inside an
						// increment. Replies that arrive after this count toward the next block,
						// and a final partial block is not waited for.
						synchronized (FinraLevel2SubsChannel.this) {
							imgCount = 0;
						}
					}
				}
				System.out.println("___________________________________________" + name + " completed subscriptions ______________________________________________");
			}
		});
		t.start();
	}

	private void reconnectChannel() {
		try {
			FinraLevel2SubsChannel channel = new FinraLevel2SubsChannel("Substitute Chan");
			channel.subscribeLevel2Tickers(tickerList);
			System.out.println("New channel started bcs " + name + " was hung bcs of subscription process ");
			Stop();
			System.out.println(name + " stopped");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public synchronized void OnOpenComplete() {
		// onMessageCount is never reset, so it counts every open-complete this channel has seen.
		imgCount += 1;
		onMessageCount += 1;
		System.out.println(imgCount + ") Open Complete received: " + onMessageCount + " on " + name );
	}

	@Override
	public void OnQuoddMsg(String StreamName, QuoddMsg qm) {
		
		if( qm.mt() == '+' ){
			OnOpenComplete();
		}
	}
	
	public void OnImage( String StreamName, Image img ){
	
	}

	@Override
	public void OnUpdate(String StreamName, EQQuote q) {

	}
	@Override
	public void OnUpdate(String StreamName, EQBbo q) {
		System.out.println("in OnUpdate( String StreamName, EQBbo q ) for ticker: " + q.tkr());
	}
	@Override
	public void OnUpdate(String StreamName, EQQuoteMM q) {
		// Market-maker quotes are the only updates forwarded. Other update types are ignored or
		// just printed.
		controller.onUpdateMMQuote(q);
	}
	
	@Override
	public void OnUpdate(String StreamName, EQBboMM q) {
		System.out.println("in OnUpdate( String StreamName, EQBboMM q ) for ticker: " + q.tkr());
	}
	@Override
	public void OnUpdate(String StreamName, EQTrade trd) {

	}
	

	/**
	 * A ticker found in the tier map gets "/" and its tier appended, e.g. "ABC" mapped to "T"
	 * becomes "ABC/T". Others pass through unchanged.
	 */
	private String getNormalizedTicker(String ticker) {
		Map<String, String> tierMap = TierTickerRetriever.getInstance().getTickerMap();
		if(tierMap.containsKey(ticker) ) {
			ticker += "/"+tierMap.get(ticker);
		}
		return ticker;
	}
}
