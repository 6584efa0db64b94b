/*
 * Receives market data callbacks from one UltraChan connection and keeps only tickers whose
 * uppercased first letter lies within a configured range. It rewrites a trailing D1/D2 suffix to
 * "d" and hands each message to a TSQFeedParser, which adds beans to a MessageQueue. The
 * constructor starts a TSQQueryParser thread that shares that queue, plus two monitor threads. The
 * callbacks raise two counters: one when a message arrives and one when a message is filtered out
 * or handed on. The input rate monitor reads those counters once a second.
 */
package ntp.tsqdb.feeder;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.msg.UCStatus;
import QuoddFeed.util.RunTimeStats;
import QuoddFeed.util.UltraChan;

import java.util.HashMap;
import java.util.Set;

import ntp.equity.helper.NTPTickerValidator;
import com.rentaro.messagequeue.MessageQueue;
import ntp.tsqdb.queryparser.TSQQueryParser;
import ntp.tsqdb.util.NTPStatPrinter;
import ntp.util.CPDProperty;
import ntp.util.NTPConstants;
import ntp.util.logger.LogHandler;
import ntp.util.logger.LogManager;

/**
 * This Class overrides UltraChan<br>
 * This Class is responsible for establishing connection with UC server<br>
 *
 */
public class TSQFeedChannel extends UltraChan {
    /**
     * Counts images that passed the range filter; it is only written to the trace log.
     */
    private int idx = 0;
	private String[] _tkrs;
	private String _arg;
	private boolean _bMsgLog;
	/**
	 * Copied onto each UCStatus just before it is dumped.
	 */
	public boolean _bSumm;
    private String cpd;

	private static final String TSQDB = "TSQDB";

	private TSQFeedParser tsqFeedParser;
	private MessageQueue messageQueue;
	private int channelId = 0;
	private boolean isRunning = false;
	/**
	 * Threshold in milliseconds above which a callback's handling time is logged as slow; stays
	 * 100 when the property cannot be parsed.
	 */
	private long MAX_TIME_LOG_LIMIT = 100;

	/**
	 * msg_counter rises on entry to every image and update callback, and msg_processed_counter
	 * rises when a message is dropped or handed to the parser. InputRateMonitor logs both counters
	 * and how much each changed since the previous second.
	 */
	private long msg_counter = 0;
	private long msg_processed_counter = 0;
	private long slow_msg_counter = 0;
	private LogHandler logger = LogManager.getLogger("TEST");
	private LogHandler loggerTrade = LogManager.getLogger("TRADE_RTL");

	private String statFile;
	/**
	 * Constructor initializes all the member variables and starts the worker threads
	 */
	public TSQFeedChannel(int channelId) {
		super(NTPConstants.IP,
				  NTPConstants.PORT, "username", "password", false);

		// One stats file per channel, for example channel 3 gives "./tsqdb.stats3". UCLogMonitor
		// later prints this same path.
		statFile = "./tsqdb.stats"+channelId;
		
		// The run-time stats object returned here is handed to the MessageQueue, so queue activity
		// is recorded under this channel's stats file.
		RunTimeStats stats = SetRunTimeStats(statFile,4);
		messageQueue = new MessageQueue(stats);

		this.channelId = channelId;
		logger = LogManager.getLogger("TEST");
		loggerTrade = LogManager.getLogger("TRADE_RTL");
		_arg = "User-defined closure for Subscribe.java";
		_bSumm = false;
        // Callbacks forward messages to the parser only when this property equals "TSQDB",
        // ignoring case.
        cpd=CPDProperty.getInstance().getProperty("CPD");
        try{
        	MAX_TIME_LOG_LIMIT = Long.parseLong(CPDProperty.getInstance().getProperty("MAX_TIME_LOG_LIMIT"));
        }catch(Exception exp){
        	System.out.println("MAX_TIME_LOG_LIMIT Property may not be set correctly");
        	logger.logError("MAX_TIME_LOG_LIMIT Property may not be set correctly");
        }

        // The parser is the producer and the query parser is the consumer of the same queue. The
        // consumer thread is running before Start is ever called.
        tsqFeedParser = new TSQFeedParser(channelId);
		tsqFeedParser.setMessageQueue(messageQueue);

		TSQQueryParser tsqParser = new TSQQueryParser(channelId);
		tsqParser.setMessageQueue(messageQueue);
		Thread distributorThread = new Thread(tsqParser);
		distributorThread.start();


		logger.logInfo("Channel with ID {} initialized",channelId);
		
		// Both monitors loop forever from construction, independent of whether the subscription
		// has started.
		Thread rateMonitorThread = new Thread(new InputRateMonitor());
		rateMonitorThread.start();

		Thread ucMonitorThread = new Thread(new UCLogMonitor());
		ucMonitorThread.start();
	}

	/**
	 * This method activates Ultrachan
	 */
	public void startSubscription(){
		// The isRunning flag ensures Start runs at most once for this instance.
		if(!isRunning){
			Start();
			isRunning = true;
		}
	}

	/**
	 *  Connect established message is captured here
	 */
	public void OnConnect() {
		System.out.printf("CONNECT %s:%d\n", uHost(), uPort());
		// Each limit is the first non-blank character of its property, for example "A" and "C".
		// These fields are static, so every channel instance shares them and each connect
		// overwrites them. Until the first connect, the defaults 'A' and 'C' apply.
		upperLimit = CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_TO_LIMIT").trim().charAt(0);
		lowerLimit = CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_FROM_LIMIT").trim().charAt(0);
	}

	/**
	 * Connection OFF event captured here
	 */
	public void OnDisconnect() {
		System.out.printf("DISCONNECT %s:%d\n", uHost(), uPort());
	}
	
	/**
	 *  Session Up/Down event captured here
	 */
	public void OnSession(String txt, boolean bUP) {
	}

	/**
	 * QuoddMessage captured here. This gets generated when subscribed last Subscription set up.<br> 
	 */
	public void OnQuoddMsg(String StreamName, QuoddMsg qm) {
		// A message type of '+' marks that the open has completed and is always printed. Any other
		// type goes on only when _bMsgLog is set.
		char mt; if((mt=qm.mt()) == '+') {System.out.printf("OpenComplete()\n"); return;}
		if(!_bMsgLog) return;
		qm.mtSub();
	}

	/**
	 * Status event captured here
	 */
	public void OnStatus(String StreamName, Status sts) { 
		if(!_bMsgLog) return;
		_OnMsg(StreamName, "DEAD", sts); System.out.printf("%s\n", sts.Text()); 
	}

	public void OnStatus(UCStatus sts)				{
		if(!_bMsgLog) return;
		sts._bSumm = _bSumm;
		System.out.printf("%s\n",sts.Dump());
	}
	
	private static HashMap<String,Set<String>> imgTickerMap = new HashMap<String,Set<String>>();
	private static long imgCount = 0;
	/**
	 * Image event captured here
	 */
	public void OnImage(String StreamName, Image img) {
		msg_counter ++;
        long startTime = System.currentTimeMillis();
        logger.logTrace("RTL IMAGE - {}",img.RTL());
		String tkr = img.tkr();
		if(tkr==null){
			logger.logTrace("Ticker is Null ");
			msg_processed_counter ++;
			return;
		}
		try{
			// The bounds are inclusive. With limits A..C, "bac" gives 'B' and is kept, while
			// "msft" gives 'M' and is dropped. An empty ticker makes charAt throw; the catch
			// prints the error and the message goes on to the parser step.
			char startsWith = tkr.toUpperCase().charAt(0);
			
			if( startsWith < lowerLimit 
					|| startsWith > upperLimit){
				msg_processed_counter ++;
				return;
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
		logger.logTrace(" {}", ++idx);
        // When cpd is not TSQDB the image is neither forwarded nor counted as processed.
        if(cpd.equalsIgnoreCase(TSQDB)){
    		tkr = replaceTickerExchange(tkr);
            tsqFeedParser.onUpdateImage(tkr,img);
                msg_processed_counter ++;
		}
		long endTime = System.currentTimeMillis();
		long diff = endTime - startTime;
		// The slow-message count rises only when this log line fires, for example 150 ms against
		// the 100 ms default.
		if( diff> MAX_TIME_LOG_LIMIT){
				
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQIMG - {}",
					img.RTL(),msg_counter,++slow_msg_counter,channelId,diff);
		}
	}

	/**
	 * This call back is called when quote is updated
	 */
	public void OnUpdate(String StreamName, EQQuote q) {
		msg_counter ++;
		
		long startTime = System.currentTimeMillis();
		String  tkr   = q.tkr();
		logger.logTrace("RTL quote - {}  . Ticker - {}",q.RTL(),tkr);
		if(tkr==null){
			logger.logTrace("Ticker is Null ");
			msg_processed_counter ++;
			return;
		}
		
		try{
			char startsWith = tkr.toUpperCase().charAt(0);
			
			if( startsWith < lowerLimit 
					|| startsWith > upperLimit){
				msg_processed_counter ++;
				return;
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}

        if(cpd.equalsIgnoreCase(TSQDB)){
    		// Quotes with no usable price or size are dropped here and counted as processed
    		// without reaching the parser.
    		if(isEmptyQuote(q)){
    			 msg_processed_counter ++;
    			return;
    		 }
    		tkr = replaceTickerExchange(tkr);
			tsqFeedParser.OnUpdate(tkr,q);
             msg_processed_counter ++;
		}
		logger.logTrace("Ticker (EQQuote) in onUpdate {}",q.tkr());
		long endTime = System.currentTimeMillis();
		long diff = endTime - startTime;
		if( diff> MAX_TIME_LOG_LIMIT){
				
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQQOUTE - {}",
					q.RTL(),msg_counter,++slow_msg_counter,channelId,diff);
		}
	}
	
	/**
	 * Follows the same filter, normalize and forward steps as the quote callback, but without the
	 * empty-quote check or the null-ticker guard.
	 */
	public void OnUpdate(String StreamName, EQBbo q) {
		msg_counter ++;
		
		long startTime = System.currentTimeMillis();
		String  tkr   = q.tkr();
		
		try{
			char startsWith = tkr.toUpperCase().charAt(0);
			
			if( startsWith < lowerLimit 
					|| startsWith > upperLimit){
				msg_processed_counter ++;
				return;
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}

        if(cpd.equalsIgnoreCase(TSQDB)){
    		tkr = replaceTickerExchange(tkr);
			tsqFeedParser.OnUpdate(tkr,q);
             msg_processed_counter ++;
		}
		long endTime = System.currentTimeMillis();
		long diff = endTime - startTime;
		if( diff> MAX_TIME_LOG_LIMIT){
				
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQBBO - {}",
					q.RTL(),msg_counter,++slow_msg_counter,channelId,diff);
		}
	}	
	/**
	 * Inclusive first-letter bounds for all channels, overwritten in OnConnect.
	 */
	private static char lowerLimit = 'A';
	private static char upperLimit = 'C';
	
	public void OnUpdate(String StreamName, EQTrade trd) {
		msg_counter ++;
		long startTime = System.currentTimeMillis();
		String tkr = trd.tkr();
		// Tickers containing "/" are dropped before the range check and logged as non-BBO.
		if(tkr.indexOf("/") != -1){
			
			loggerTrade.logTrace("* We are ignoring ticker {} because its not BBO ticker. its RTL - {} . its TRADE_ID - {}. "
           		,tkr,trd.RTL(),trd._trdID 
           		);
			msg_processed_counter ++;
			return;
		}
		char startsWith = 'A';
		try{
			startsWith = tkr.toUpperCase().charAt(0);
			
			if( startsWith < lowerLimit 
					|| startsWith > upperLimit){
				logger.logTrace("TRADE for ID - {} is OUT OF RANGE.Its RTL - {} So discarding this trade from TSQ. TICKER - {}"
						,trd._trdID,trd.RTL(),tkr);
				msg_processed_counter ++;
				return;
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
		if(cpd.equalsIgnoreCase(TSQDB)){
           loggerTrade.logTrace("*Ticker EQ TRADE FOR: {}. its RTL - {} . its TRADE_ID - {}. "
           		,tkr,trd.RTL(),trd._trdID 
           		);
    		tkr = replaceTickerExchange(tkr);
            tsqFeedParser.onUpdateTrade(tkr,trd);
            msg_processed_counter ++;
		}
		long endTime = System.currentTimeMillis();
		long diff = endTime - startTime;
		if( diff> MAX_TIME_LOG_LIMIT){
				
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQQOUTE - {}",
					trd.RTL(),msg_counter,++slow_msg_counter,channelId,diff);
		}
	}
	
	public void OnUpdate(String StreamName, EQBboMM eBboMm){
		msg_counter ++;
		
		long startTime = System.currentTimeMillis();
		String tkr = eBboMm.tkr();
		// Unlike the other callbacks, this one normalizes the suffix before the range check. The
		// first letter is the same either way.
		tkr = replaceTickerExchange(tkr);
		char startsWith = 'A';
		try{
			eBboMm.RTL();
			startsWith = tkr.toUpperCase().charAt(0);
			
			if( startsWith < lowerLimit 
					|| startsWith > upperLimit){
				logger.logTrace("EBboMm is OUT OF RANGE.Its RTL - {} So discarding this trade from TSQ. TICKER - {}"
						,eBboMm.RTL(),tkr);
				msg_processed_counter ++;
				return;
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}

		if(cpd.equalsIgnoreCase(TSQDB)){
			// Only tickers that NTPTickerValidator reports as pink sheet reach the parser. All
			// others are still counted as processed.
			if(NTPTickerValidator.isPinkSheet(tkr)){
				tsqFeedParser.OnUpdate(tkr,eBboMm);
			}
            msg_processed_counter ++;
		}
		long endTime = System.currentTimeMillis();
		long diff = endTime - startTime;
		if( diff> MAX_TIME_LOG_LIMIT){
				
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQQOUTE - {}",
					eBboMm.RTL(),msg_counter,++slow_msg_counter,channelId,diff);
		}
		
	}
	/**
	 * With the help of this call back contribution captured here
	 */
	public void OnContrib(String StreamName, BlobTable b) {
		// Prints the table's column names, then each row on its own line, with every value
		// followed by a comma.
		_OnMsg(StreamName, "CONTRIB", b);
		int nc = b.nCol();
		int nr = b.nRow();
		System.out.printf("%s; nLst=%d\n", b.name(), nr);
		for(int i=0; i < nc;) System.out.printf("%s,", b.GetColName(i++)); System.out.printf("\n");
		for(int i=0; i < nr; i++) {
			for(int j=0; j < nc;)
				System.out.printf("%s,", b.GetCell(i, j++));
			System.out.printf("\n");
		}
	}
	
	/**
	 * Prints a one-line prefix: time, type, tag zero-padded to three digits, and the ticker, or
	 * the stream name when the ticker is null. The RTL is padded to six digits and printed only
	 * when it is not -1.
	 */
	private void _OnMsg(String StreamName, String mt, QuoddMsg m) { String pt; if((pt=m.tkr()) == null) pt = StreamName;
		boolean bRTL = (m.RTL() != -1) ? true : false;
		System.out.printf("%s %-6s {%03d} %-6s ", m.pTimeMs(), mt, m.tag(), pt);
		if(bRTL) System.out.printf("<%06d> ", m.RTL());
	}
	
	public static void main(String[] args) {
	}
	private String replaceTickerExchange(String tkr) {
		// The match is case-sensitive, so "ABCD1" becomes "ABCd" but "ABCd1" is unchanged.
		if( tkr.endsWith("D1") || tkr.endsWith("D2")){
			loggerTrade.logTrace("Ticker's Exchange going to replace from d1/d2 to d - {}",tkr);
			tkr= tkr.substring(0,tkr.length()-2) + "d";
			loggerTrade.logTrace("Ticker's Exchange replaced to - {}",tkr);
		}
		return tkr;
	}
	private boolean isEmptyQuote(EQQuote quote) {
		// All four conditions must hold. For example, ask 0.00 size 0 and bid 0.005 size 0 counts
		// as empty, while a bid of 0.01 makes the quote non-empty.
		if(quote._ask < .01 && quote._askSize < 1 
			 	&& quote._bid < .01 && quote._bidSize < 1 ){
			loggerTrade.logTrace(
					"Empty Quote ASK Price,Size and BID Price,Size {},{},{},{},{} and its RTL {}"
							,quote.tkr(),quote._ask,quote._askSize,quote._bid,quote._bidSize
							,quote.RTL()
					);
			return true;
		}
		return false;
	}

	public int getChannelId(){
		return channelId;
	}
	
	/**
	 * Every second it logs how much each counter grew since the previous snapshot, for example
	 * 5200 against 5000 reports 200 incoming. It then stores the new snapshots. An interrupt is
	 * printed and the loop continues.
	 */
	private class InputRateMonitor implements Runnable{

		private long incomingMessageCounter = 0;
		private long processedMessageCounter = 0;
		@Override
		public void run(){
			while(true){
				try{
					Thread.currentThread().sleep(1000);
					logger.logInfo("@ Channel - {}, Incoming Message Rate - {}, Processing Rate - {}, Incoming - {}, Processed - {}, MsgQueue - {}",channelId,msg_counter - incomingMessageCounter,
					msg_processed_counter - processedMessageCounter,msg_counter , msg_processed_counter, messageQueue.getSize());
					incomingMessageCounter = msg_counter;
					processedMessageCounter = msg_processed_counter;
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
				
			}
		}
		
	}
	private class UCLogMonitor implements Runnable{

		private NTPStatPrinter statPrinter;
		/**
		 * The constructor overwrites this default. UCLOG_SLEEP_TIME must hold a number, otherwise
		 * the parseLong exception propagates out of the TSQFeedChannel constructor.
		 */
		private long UCLOG_SLEEP_TIME = 60000;
		public UCLogMonitor(){
			statPrinter = new NTPStatPrinter(statFile);
			UCLOG_SLEEP_TIME = Long.parseLong(CPDProperty.getInstance().getProperty("UCLOG_SLEEP_TIME"));
		}

		@Override
		public void run(){
			while(true){
				try{
					Thread.currentThread().sleep(UCLOG_SLEEP_TIME);
					statPrinter.printStat();
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
				
			}
		}
		
	}

}
