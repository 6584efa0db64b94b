package ntp.level2.collector;

import QuoddFeed.util.UltraChan;

import com.rentaro.util.Environment;

import ntp.level2.helper.ExchangeJumpTickerCache;
import ntp.level2.helper.FileChangeNotifier;
import ntp.level2.helper.Level2CorpActionDataManager;
import ntp.level2.subs.Level2SubscriptionManager;
import ntp.util.CPDProperty;
import ntp.util.JVMMemoryMonitor;
import ntp.util.NTPConstants;
import ntp.util.StockRetriever;

/**
 * This is the main class to be used for collecting level 2 data
 * using Ultracache. Tickers are subscribed over a pool of channels,
 * and messages are delivered to an MM2Receiver instance.
 *
 */

public class Level2CPD {

  /**
   * Created eagerly, so init runs once at class load: DB jump map, watcher thread, jump file, then
   * the TIER ticker cache.
   */
  private static volatile Level2CPD instance = new Level2CPD();

  private MM2Receiver receiver = new MM2Receiver();

  private UltraChan channelsArray[];
  
  private int noOfChannels = 6;

  private int channelIndex;
  
  private UltraChan channelForNewSubscriptions;

  private Level2CPD() {
    init();
  }

  /**
   * initialization method - 1. loads the ticker exchange jump map from the DB
   * 2. starts watching the watch directory 3. loads the Exchange Jump file
   * 4. populates the ticker cache
   */
  private static void init() {
	// Initializations to enable on demand subscription of new
	// tickers for level 2

  Level2CorpActionDataManager.updateTickerExchangeJumpMapFromDB();

  // The watcher runs on its own thread, so init continues without waiting for watchDir to return.
  new Thread (new Runnable() { public void run(){ FileChangeNotifier.watchDir(CPDProperty.getInstance().getProperty("WATCH_DIRECTORY")); } }).start();
  ExchangeJumpTickerCache.updateDataFromExchangeJumpFile();
  String exchange = "TIER";
  StockRetriever.getInstance().populateTickerCache(exchange);

  }

  /**
   * return the instance of Level2CPD
   *
   * @return Level2CPD instance
   */
  public static Level2CPD getInstance() {
    return instance;
  }

  /**
   * start the receiver of ultracache messages
   */
  public void startReceiver()
  {
    String ipAddr = NTPConstants.IP;
    String port = NTPConstants.PORT + "";
    String usr = Environment.get("QUODD_FEED_USERNAME");
    String pwd = Environment.get("QUODD_FEED_PASSWORD");
    int iPort = Integer.parseInt(port);

    System.out.println("UltraCache host       : " + ipAddr);
    System.out.println("UltraCache port       : " + port);
    System.out.println("UltraCache user       : " + usr);
    System.out.println("UltraCache pword      : ****");

    Thread receiverThread = new Thread(receiver);
    receiverThread.start();

	String channels = CPDProperty.getInstance().getProperty("NO_OF_CHANNELS");
	// A missing or non-numeric NO_OF_CHANNELS keeps the default of 6.
	try{
		noOfChannels = Integer.parseInt(channels);	
	}catch (Exception e) {
		System.out.println("Error reading NO_OF_CHANNELS property, setting it to " + noOfChannels);
	}

    channelsArray = new UltraChan[noOfChannels]; 
    for (int i=0; i < noOfChannels; i++){
      // Channel ids run from 1 to noOfChannels; the new-issues channel takes the next id, 7 with
      // the default.
      UltraChan channel = receiver.startNewChannel(ipAddr, iPort, usr, pwd, (i+1));
      channelsArray[i] = channel;
    }

    //Starting an extra channel for new issues
    System.out.println("Subscribing for new issues");
    channelForNewSubscriptions = receiver.startNewChannel(ipAddr, iPort, usr, pwd, (noOfChannels+1));
    channelForNewSubscriptions.Subscribe("ULTRACACHE_NEW-ISSUES", new Object(), receiver);
  }

  public UltraChan getNewSubsChan(){
	return channelForNewSubscriptions;  
  }
 
  /**
   * Requires startReceiver to have run first, since channels are created there.
   */
  public void subscribeLevel2(String ticker){
	  UltraChan uChan = getChannel(ticker);
	  System.out.println("Got UC " + uChan);
	  uChan.SubscribeLevel2(ticker, new Object(), false, receiver);
	  System.out.println("Ticker: " + ticker + " subscribed to UC");
  }

  // Picks channels round-robin
  private synchronized UltraChan getChannel(String ticker){
	// Round-robin over the pool: with 6 channels tickers get 0 through 5, then 0 again.
	if(channelIndex == noOfChannels){
	  channelIndex = 0;
	}
	System.out.println("Ticker: " + ticker + " got channel no. " + channelIndex);
	return channelsArray[channelIndex++]; 
  }

  /**
   * @param args
   */
  public static void main(String[] args){
    Level2CPD.getInstance().startReceiver();
    
    String runMemoryMonitor = CPDProperty.getInstance().getProperty("SHOULD_MONITOR_MEMORY");
    // The memory monitor runs only when the property is "true", in any case; absent means off.
    if((runMemoryMonitor!=null)&&(runMemoryMonitor.equalsIgnoreCase("true"))){
      JVMMemoryMonitor monitor = new JVMMemoryMonitor();
      new Thread(monitor).start();
    }

    Level2CPD.getInstance().subscribeLevel2("TRER/QX");
    Level2SubscriptionManager.addToTickerCache("TRER/QX");
  }

  private void subscribeMarketMaker(){
    Level2CPD.getInstance().getNewSubsChan().Subscribe("SPY/NSDQ", "", receiver);
  }
}
