/*
 * Turns market-maker quote callbacks from the feed into MarketMakerActivity records and spreads
 * them over a pool of parser threads. The constructor runs setup, which reads environment
 * settings, creates one queue and one MM2Parser thread per slot, and starts one shared
 * MessageDispatcher thread. Each OnImage/OnUpdate handler filters the message, fills ticker,
 * market maker ID, sizes and time, then calls dispatchMessage. dispatchMessage formats the prices
 * and pins each ticker to one queue so its messages stay in order on one parser. OnBlobTable
 * subscribes to new issues whose root ticker is already subscribed, and run logs queue backlog
 * every 20 seconds.
 */
package ntp.level2.collector;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQQuoteMM;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.util.IUpdate;
import QuoddFeed.util.UltraChan;

import com.vallatro.datafeedparser.QueueMonitor;
import com.vallatro.distributor.MessageDispatcher;
import com.vallatro.stockutil.MarketMakerActivity;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import ntp.level2.parser.MM2Parser;
import ntp.level2.subs.Level2SubscriptionManager;
import ntp.level2.util.Level2Utility;

public class MM2Receiver extends IUpdate implements Runnable {

	private GregorianCalendar EST_DATE = new GregorianCalendar();

	private String _ver = "MM2Receiver Build 10";
	private String _usr = _ver;
	private String _pwd = "password";

	private String _shit = "";
	/**
	 * Default for PINK_SHEET_SUFFIX; a ticker whose second '/' part is in this list is republished
	 * as "<root>.PK" with 4-decimal prices.
	 */
	private String _pink = "QX,QB,BB,PK,GM,OB";
	private boolean _bLogUpd = false;
	private boolean _bCacheBook = false;

	/**
	 * Protocol whose closed EQQuoteMM quotes are zeroed; 0 turns the check off because OnUpdate
	 * also requires pro != 0.
	 */
	private int _chkOpnPro = 0;
	/**
	 * When true, OnImage drops images whose RTL() is 0 before anything is cached or dispatched.
	 */
	private boolean _bRTL0 = false;
	private static final Object placeholder = new Object();

	/**
	 * Tickers seen in OnImage; only keys matter, and OnBlobTable skips any ticker already here so
	 * it is not subscribed twice.
	 */
	private ConcurrentHashMap<String, Object> tickerMap = new ConcurrentHashMap<String, Object>();

	/**
	 * One slot per parser thread, at the same index as parsers and parserThreads.
	 */
	QueueWrapper[] messageQueues;
	/**
	 * Ticker to QueueWrapper, filled on a ticker's first message and never changed afterwards.
	 */
	HashMap symbolToQueueMap = new HashMap();

	HashSet shitcanMmids = new HashSet();
	HashSet pinkSfx = new HashSet();

	/**
	 * Stream ID to Book, created lazily by GetBook.
	 */
	HashMap _books = new HashMap();
	Thread[] parserThreads = null;
	MM2Parser[] parsers = null;
	MessageDispatcher dispatcher = null;
	Thread dispatcherThread = null;

	/**
	 * Decimal places for non-pink prices; setup keeps it within 1..10, else 2.
	 */
	int pricingScale = 2;
    /**
     * Column indices read from each blob table row in OnBlobTable.
     */
    private static final int TICKER_POS     = 0;
    private static final int INSTRUMENT_POS = 2;
    
	
	
	
	/**
	 * setup starts the parser and dispatcher threads here, so they are running before any feed
	 * callback arrives.
	 */
	public MM2Receiver() {
		PrintStream cout = System.out;
		cout.println(_ver);
		setup();
	}
	
    /**
     * Monitoring loop that never ends; an exception in one pass is logged and the next pass runs
     * 20 seconds later.
     */
    public void run()
    {
    	int qCtr = 0;
    	DecimalFormat formatter = new DecimalFormat("###,###,###,###,###");
        while (true) {
          try {

        	  Thread.sleep(20000);
        	  for (qCtr=0; qCtr < messageQueues.length; qCtr++) {
        		  int qsize = messageQueues[qCtr].getQueue().getSize(); 
        		  if (qsize > 0) {
        			  // Only queues with a backlog are logged, but every parser reports its
        			  // process count.
        			  Logger.log("Total msg count : " + formatter.format(messageQueues[qCtr].getMsgCount()) + " MM2Parser [" + qCtr + "] queue count  : " + messageQueues[qCtr].getQueue().getSize());
        		  }
        		  parsers[qCtr].getBookAssembler().displayProcessCount();
        	  }
        	  
        	  
          } catch (Exception e) {
             Logger.log("Exception encountered in MM2Reciever.run() method - " + e.getMessage(), e);
             e.printStackTrace();
          }
        }         
    }	
	

    /**
     * Builds the parser pool and reads the filter flags; messageQueues must exist before the first
     * dispatchMessage call.
     */
    private void setup() 
    {
        PrintStream cout = System.out;
    	try {
    		Environment.init();
    		int numberOfParserThreads = 10;
 
    		// pick up the number of parser threads from environment.
 		    try {
 		    	numberOfParserThreads = Integer.parseInt(Environment.get("NUMBER_OF_PARSER_THREADS"));
 		    	cout.println("MM2 parser threads value : " + numberOfParserThreads);
 		    	// A value such as 0 or 500 is replaced by 10; a missing or non-numeric key also
 		    	// leaves 10.
 		    	if (numberOfParserThreads <1 || numberOfParserThreads > 200) {
 		    		numberOfParserThreads = 10;
 		    		cout.println("Resetting  parser threads value : " + numberOfParserThreads);
 		    	}
 		    } catch (Exception e) {
 		    	cout.println("Unable to parse Environment Key : NUMBER_OF_PARSER_THREADS - using default value : " + numberOfParserThreads);
 		    }

    		
    		
	        try {
	        	pricingScale = Integer.parseInt(Environment.get("PRICING_SCALE"));
	        	cout.println("MM2 Receiver pricing scale : " + pricingScale);
	        	if (pricingScale < 1 || pricingScale > 10) {
	        		pricingScale = 2;
		    		cout.println("Resetting  pricing scale value : " + pricingScale);
	        	}
	        } catch (Exception e) {
	        	 cout.println("Unable to parse Environment Key : PRICING_SCALE - using default value : " + pricingScale);
	        }

	        messageQueues = new QueueWrapper[numberOfParserThreads];
	        parsers = new MM2Parser[numberOfParserThreads];
	        parserThreads = new Thread[numberOfParserThreads];
	        dispatcher = new MessageDispatcher();
			// All parsers share this one dispatcher; each reads only from its own queue.
			Thread dispatcherThread = new Thread(dispatcher);
			dispatcherThread.start();

			for (int i = 0; i < numberOfParserThreads; i++) {
				messageQueues[i] = new QueueWrapper();
				// Registers the queue under "MM2Parser[i]", the same label run uses in its log.
				QueueMonitor.addQueue(messageQueues[i].getQueue(), "MM2Parser[" + i + "]");
	    		MM2Parser p = new MM2Parser();
				p.setId("p" + i);
	    		p.setQueue(messageQueues[i].getQueue());
	    		p.setDispatcher(dispatcher);
	    		parsers[i] = p;
	    		Thread t = new Thread(p);
	    		t.start();
	    		parserThreads[i] = t;
	        }
			
    		String shit = Environment.get("SHITCAN_MMIDS");
    		String logUpd = Environment.get("LOG_UPDATES");
    		String book = Environment.get("CACHE_BOOK");
    		String pink = Environment.get("PINK_SHEET_SUFFIX");
    		String RTL0 = Environment.get("NON_ZERO_RTL_ONLY");
    		String opnPro = Environment.get("CHECK_OPEN_PROTOCOL");

    		// Unset keys fall back to the defaults; the boolean flags below are true only for the
    		// exact string "YES".
    		shit = (shit == null) ? _shit : shit;
    		pink = (pink == null) ? _pink : pink;

    		logUpd = (logUpd == null) ? "NO" : logUpd;
    		book = (book == null) ? "NO" : book;
    		RTL0 = (RTL0 == null) ? "NO" : RTL0;
    		opnPro = (opnPro == null) ? "0" : opnPro;

    		cout.println("UltraCache logUpd     : " + logUpd);
    		cout.println("UltraCache Cache Book : " + book);
    		cout.println("UltraCache RTL0       : " + RTL0);
    		cout.println("UltraCache Open Pro   : " + opnPro);

    		String[] toks = shit.split(",");
    		
    		int i;
    		for (i = 0; i < toks.length; ++i) {
    			// The set check means a repeated entry is stored and logged once.
    			if (!shitcanMmids.contains(toks[i])) {
    				cout.println("UltraCache shitcan : " + toks[i]);
    				shitcanMmids.add(toks[i]);
    			}
    		}

    		toks = pink.split(",");
    		for (i = 0; i < toks.length; ++i) {
    			if (!pinkSfx.contains(toks[i])) {
    				cout.println("UltraCache pink-sfx : " + toks[i]);
    				pinkSfx.add(toks[i]);
    			}
    		}

    		_bLogUpd = (logUpd.equals("YES"));
    		_bCacheBook = (book.equals("YES"));
    		_bRTL0 = (RTL0.equals("YES"));
    		// A non-numeric CHECK_OPEN_PROTOCOL throws into the outer catch after the three flags
    		// above are already set.
    		_chkOpnPro = Integer.parseInt(opnPro);

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }

   
	public UltraChan startNewChannel(String ipAddr, int iPort, String usr,
			String pwd, int i) {
		// Opens and starts a feed channel with the given credentials; i is used only in the log
		// line.
		UltraChan uChan = new UltraChan(ipAddr, iPort, usr, pwd, false);
		uChan.Start();
		System.out.println("UCHAN's new thread number " + i + " started");
		return uChan;
	}

	public static void main(String[] args) {
		System.out.println("About to start MM2Receiver ...");
		MM2Receiver receiver = new MM2Receiver();
		System.out.println("MM2 Receiver has been started.");
		// The constructor has already started the parsers; this thread only runs the monitoring
		// loop.
		Thread t = new Thread(receiver);
		t.start();
	}

	
	
	/**
	 * Synchronized so choosing a queue and recording it for a new ticker cannot interleave between
	 * callbacks. Example: mTicker "ABC/PK" has suffix "PK", becomes "ABC.PK", and a bid of 0.125
	 * is sent as "0.1250"; a plain "ABC" uses pricingScale, giving "0.13" at scale 2.
	 */
	private synchronized void dispatchMessage(MarketMakerActivity mma, double bid, double ask) {
	
		String req = mma.mTicker;
	    String[] kv = req.split("/");
	    String tkr = kv[0];
	    String sfx = (kv.length > 1) ? kv[1] : "";
	    boolean bPnk = (pinkSfx.contains(sfx));

	    if (bPnk) {
	    	mma.mTicker = tkr + ".PK";	    	
	    }
	    
	    int scale = bPnk ? 4 : pricingScale;
	    mma.mBid = Price2String(bid, scale);
	    mma.mAsk = Price2String(ask, scale);

		// Looked up by the rewritten ticker, so pink tickers are keyed in their ".PK" form.
		QueueWrapper qw = (QueueWrapper) symbolToQueueMap.get(mma.mTicker);
		
		// A new ticker takes the first queue with a zero count, else the lowest count, with ties
		// kept at the lower index. Example: counts [5, 3, 3] give index 1; counts are cumulative.
		if (qw == null) {
			int leastUsedQueueIndex = 0;
			long smallestMsgCount = messageQueues[0].getMsgCount();
			for (int qi = 0; qi < messageQueues.length; qi++) {
				long curMsgCount = messageQueues[qi].getMsgCount();
				if (curMsgCount == 0) {
					leastUsedQueueIndex = qi;
					break;
				}
				if (curMsgCount < smallestMsgCount) {
					smallestMsgCount = curMsgCount;
					leastUsedQueueIndex = qi;
				}
			}

			symbolToQueueMap.put(mma.mTicker, messageQueues[leastUsedQueueIndex]);
			messageQueues[leastUsedQueueIndex].getQueue().add(mma);
			messageQueues[leastUsedQueueIndex].increment();
			System.out.println("Added ticker : " + mma.mTicker + " to MM2Parser [" + leastUsedQueueIndex + "] with cumulative msg count : " + messageQueues[leastUsedQueueIndex].getMsgCount());
		} else {
			qw.getQueue().add(mma);
			qw.increment();
		}


	}
	
	/**
	 * When bMmid is set, sizes become hundreds, floored at 1: 250 gives 2, 50 gives 1, 0 gives 1.
	 * The message is changed in place, and null is returned if the market maker is in the
	 * SHITCAN_MMIDS set so the caller drops it.
	 */
	private Image cleanupImage(Image msg, String mm, boolean bMmid) {
		if (bMmid) {
			msg._bidSize = ((Math.max(msg._bidSize / 100L, 1L)));
			msg._askSize = ((Math.max(msg._askSize / 100L, 1L)));
		}
		return shitcanMmids.contains(mm) ? null : msg;
	}

	/**
	 * Same size and SHITCAN_MMIDS rules as cleanupImage, for EQQuote.
	 */
	private EQQuote cleanupEQQuote(EQQuote msg, String mm, boolean bMmid) {
		if (bMmid) {
			msg._bidSize = ((Math.max(msg._bidSize / 100L, 1L)));
			msg._askSize = ((Math.max(msg._askSize / 100L, 1L)));
		}
		return shitcanMmids.contains(mm) ? null : msg;
	}

	/**
	 * Same size and SHITCAN_MMIDS rules as cleanupImage, for EQQuoteMM.
	 */
	private EQQuoteMM cleanupEQQuoteMM(EQQuoteMM msg, String mm, boolean bMmid) {
		if (bMmid) {
			msg._bidSize = ((Math.max(msg._bidSize / 100L, 1L)));
			msg._askSize = ((Math.max(msg._askSize / 100L, 1L)));
		}
		return  shitcanMmids.contains(mm) ? null : msg;
	}


	// Implement IUpdate
	public void OnStatus(String StreamName, Status sts) {
		System.out.printf("%s\n", sts.Text());
	}

	// Implement IUpdate
	public void OnImage(String StreamName, Image img) {
		// Builds one MarketMakerActivity from a full image after protocol, RTL and SHITCAN_MMIDS
		// filtering, zeroing sides that are closed or not displayable.
		PrintStream cout = System.out;
		int pro = img.protocol();
		String ticker = img.tkr();

		if(!Level2Utility.isCorrectProtocol(ticker, pro+""))
			return;

		System.out.println("Ticker " + ticker + " " + StreamName +  " exchange: " + pro + img.QteIsOpen()+ " "+img.QteCanDisplayBid()+" " + img.QteCanDisplayAsk()+" " + img._bidMktCtr+" " + img._askMktCtr+" " + img._trdMktCtr);

		if (ticker != null) {
			// Marks the ticker as live so OnBlobTable will not subscribe it again.
			tickerMap.put(ticker, placeholder );
		}
		
		String[] kv = ticker.split("/");
		// Here a ticker with three or more '/' parts, such as "ABC/PK/NITE", counts as pink; if
		// its quote is closed it is still sent, but with zero prices and sizes.
		boolean bPnk = (kv.length > 2);
		boolean bOpn = true;

		if (bPnk && !img.QteIsOpen()) {
			bOpn = false;
			cout.printf("OnImage( %s ) : DROP QTE-CLOSED\n", img.tkr());
		}

		if (_bRTL0 && (img.RTL() == 0)) {
			cout.printf("OnImage( %s ) : DROP-RTL=0\n", img.tkr());
			return;
		}

		// The book sees the image before SHITCAN_MMIDS filtering and size scaling.
		if (_bCacheBook)
			GetBook(StreamName, img).OnImage(StreamName, img);

		String tkr = StreamName;

		String pt = img.tkr();
		boolean bPt = (pt != null);
		kv = ("").split("/");
		if (bPt)
			kv = pt.split("/");
		int sz = kv.length;
		String lastPart = (sz > 0) ? kv[sz - 1] : null;

		// Sizes are scaled only when _closeDate is 19691231 and the ticker's last part has four
		// characters, as in "ABC/NITE".
		boolean bMmid = (img._closeDate == 19691231L);
		bMmid = bMmid && (sz > 1) && (lastPart.length() == 4);

		String mmid = img._bidMktCtr;

		// With an unknown bid centre, the last ticker part is used when the bid and ask centre
		// codes are equal and nonzero; otherwise the primary market centre is used.
		if (mmid.equals("????")) {
			int iBidCtr = img._iBidMktCtr;
			int iAskCtr = img._iAskMktCtr;
			boolean bMktMkr = (iBidCtr != 0) && (iBidCtr == iAskCtr);

			if (bPt && bMktMkr && (sz > 1))
				mmid = kv[sz - 1];
			else
				mmid = img._priMktCtr;
		}

		cout.printf("OnImage( %s,%s )\n", pt, mmid);

		// Protocols 13 and 14 skip SHITCAN_MMIDS filtering and size scaling; instead their display
		// flags below zero each side.
		if ((pro != 13) && (pro != 14))
			img = cleanupImage(img, mmid, bMmid);

		if (img == null)
			return;

		MarketMakerActivity mma = new MarketMakerActivity();

		mma.mBidSize = Long.valueOf(img._bidSize).toString();
		mma.mAskSize = Long.valueOf(img._askSize).toString();

		if (!bOpn) {
			mma.mBidSize = "0";
			mma.mAskSize = "0";
			img._bid = 0.0;
			img._ask = 0.0;
		}

		if ((pro == 13) || (pro == 14)) {
			if (!img.QteCanDisplayAsk()) {
				mma.mAskSize = "0";
				img._ask = 0.0;
			}
			if (!img.QteCanDisplayBid()) {
				mma.mBidSize = "0";
				img._bid = 0.0;
			}
		}
		mma.mMarketMakerID = mmid;
		// The ticker comes from the stream name: cut at the first double quote, else the last '/'
		// part is removed ("ABC/NITE" gives "ABC"), else it is used whole.
		int quoteIndex = tkr.indexOf('\"');
		if (quoteIndex != -1)
			mma.mTicker = tkr.substring(0, quoteIndex);
		else if (tkr.indexOf('/') != -1) {
			mma.mTicker = tkr.substring(0, tkr.lastIndexOf('/' ));
		}
		else
			mma.mTicker = tkr;
			System.out.println("IMAGE- " +mma.mTicker+" " +mma.mMarketMakerID );
		// Only the bid time is used as the record's time.
		mma.time = convertTime(img._bidTime);
		
		dispatchMessage(mma, img._bid, img._ask);

		if (!_bLogUpd)
			return;
		cout.println(new Date() +" OnImage Msg Received.");
		print(mma);
	}

	
	// Implement IUpdate
	public void OnBlobTable(String qry, BlobTable blobTable) {
		// For each EQUITY or TSX-OTC row, subscribes the ticker on the new-subscription channel
		// when its root is already subscribed, it is not ".TIME", it has not been imaged yet, and
		// it ends in a known suffix shape.
		if(blobTable!=null){
		int rowCount = blobTable.nRow();

		for(int count=0; count<rowCount; count++){
		String ticker     = blobTable.GetCell(count, TICKER_POS);
		String instrument = blobTable.GetCell(count, INSTRUMENT_POS);
		
	    if (instrument.equals("EQUITY")||instrument.equals("TSX-OTC")) {
	        System.out.println("Level2SubsManager.OnBlobTable ticker = " + ticker);
	        System.out.println("Level2SubsManager.OnBlobTable instrument = " + instrument);

	        String rootTicker = ticker;
	        if(ticker.indexOf("/") != -1)
	          rootTicker = ticker.substring(0,ticker.lastIndexOf("/"));
	        
	        // The double negation requires at least one match: "/" plus four characters, "/xx/"
	        // plus four, "/" plus one, or "/" plus two. "ABC/NITE" passes; a bare "ABC" does not.
	        if(Level2SubscriptionManager.isAlreadySubscribed(rootTicker) && ticker.length() >= 1 && !ticker.equals(".TIME")
	            && !(!ticker.matches("(.*)/(....)") && !ticker.matches("(.*)/../....") && !ticker.matches("(.*)/(.)") && !ticker.matches("(.*)/(..)"))
	            && !tickerMap.containsKey(ticker) ) {
	          System.out.println("Subscribing new issue " + ticker + " with ticker map containing: " + tickerMap.size() + " tickers" );
	          Level2CPD.getInstance().getNewSubsChan().Subscribe(ticker, new Object(), this);
	        }
	    }
		}
		}
	}

	
	
	/**
	 * Uses the quote's market centre as the market maker ID; sizes are never scaled here, but
	 * SHITCAN_MMIDS still applies outside protocols 13 and 14.
	 */
	public void OnUpdate(String StreamName, EQQuote q) {
		String tkr = StreamName;
		int pro = q.protocol();
		String ticker = q.tkr();
		if(ticker.contains("/"))
		{
		}

		if(!Level2Utility.isCorrectProtocol(ticker, pro+""))
			return;

		if (_bCacheBook)
			GetBook(StreamName, q).OnUpdate(StreamName, q);

		if ((pro != 13) && (pro != 14))
			q = cleanupEQQuote(q, q._mktCtr, false);

		if (q == null)
			return;

		MarketMakerActivity mma = new MarketMakerActivity();
		mma.mBidSize = Long.valueOf(q._bidSize).toString();
		mma.mAskSize = Long.valueOf(q._askSize).toString();
		mma.mMarketMakerID = q._mktCtr;
		int quoteIndex = tkr.indexOf('\"');
		if (quoteIndex != -1)
			mma.mTicker = tkr.substring(0, quoteIndex);
		else if (tkr.indexOf('/') != -1) {
			mma.mTicker = tkr.substring(0, tkr.lastIndexOf('/' ));
		}
		else
			mma.mTicker = tkr;
		mma.time = convertTime(q.MsgTime());
		
		dispatchMessage(mma, q._bid, q._ask);

		if (!_bLogUpd)
			return;
		System.out.println(new Date() +" OnUpdate EQQuote Msg Received.");
		print(mma);
	}

	/**
	 * BBO updates are only printed, never dispatched.
	 */
	public void OnUpdate(String StreamName, EQBbo q) {
		String bm = q._bidMktCtr;
		String am = q._askMktCtr;
		System.out.printf("{%s} %6.2f x %6.2f {%s}\n", bm, q._bid, q._ask, am);
	}

	/**
	 * Always scales sizes outside protocols 13 and 14. The SHITCAN_MMIDS check uses the ticker's
	 * last '/' part, while the record keeps q._mmid as its ID.
	 */
	public void OnUpdate(String StreamName, EQQuoteMM q) {
		String tkr = StreamName;
		int pro = q.protocol();
		boolean bOpn = true;
		PrintStream cout = System.out;

		String ticker 	 = q.tkr();
		
		if(!Level2Utility.isCorrectProtocol(ticker, pro+""))
			return;

		// A quote counts as closed only for the protocol set in CHECK_OPEN_PROTOCOL.
		if ((pro != 0) && (pro == _chkOpnPro) && !q.IsOpen()) {
			bOpn = false;
			cout.printf("EQQuoteMM( %s ) : DROP QTE-CLOSED\n", q.tkr());
		}

		if (_bCacheBook)
			GetBook(StreamName, q).OnUpdate(StreamName, q);

		String mmid = q._mmid;
		
		
		String pt = q.tkr();
		String[] kv = pt.split("/");
		if (kv.length > 1)
			mmid = kv[kv.length - 1];

		if ((pro != 13) && (pro != 14))
			q = cleanupEQQuoteMM(q, mmid, true);

		if (q == null)
			return;

		MarketMakerActivity mma = new MarketMakerActivity();
		mma.mBidSize = Long.valueOf(q._bidSize).toString();
		mma.mAskSize = Long.valueOf(q._askSize).toString();
		mma.mMarketMakerID = q._mmid;
		int quoteIndex = tkr.indexOf('\"');
		if (quoteIndex != -1)
			mma.mTicker = tkr.substring(0, quoteIndex);
		else if (tkr.indexOf('/') != -1) {
			mma.mTicker = tkr.substring(0, tkr.lastIndexOf('/' ));
		}
		else
			mma.mTicker = tkr;
		
		mma.time = convertTime(q.MsgTime());

		// Zeroing comes after the sizes are copied, so it overrides them.
		if (!bOpn) {
			q._bid = 0.0;
			q._ask = 0.0;
			mma.mBidSize = "0";
			mma.mAskSize = "0";
		}

		if ((pro == 13) || (pro == 14)) {
			if (!q.CanDisplayAsk()) {
				q._ask = 0.0;
				mma.mAskSize = "0";
			}
			if (!q.CanDisplayBid()) {
				q._bid = 0.0;
				mma.mBidSize = "0";
			}
		}

		dispatchMessage(mma, q._bid, q._ask);

		if (!_bLogUpd)
			return;
		cout.println(new Date() +" OnUpdate EQQuoteMM Msg Received.");
		print(mma);
	}

	/**
	 * No book caching, SHITCAN_MMIDS check or size scaling; the bid-side market maker ID
	 * represents both sides.
	 */
	public void OnUpdate(String StreamName, EQBboMM q) {
	    String tkr = StreamName;
	    int pro = q.protocol();
	    String ticker = q.tkr();
	    
	    if(!Level2Utility.isCorrectProtocol(ticker, pro+""))
	      return;
	    
	    MarketMakerActivity mma = new MarketMakerActivity();
	    mma.mBidSize = Long.valueOf(q._bidSize).toString();
	    mma.mAskSize = Long.valueOf(q._askSize).toString();
	    mma.mMarketMakerID = q._bidMmid;
	    int quoteIndex = tkr.indexOf('\"');
	    if (quoteIndex != -1)
	      mma.mTicker = tkr.substring(0, quoteIndex);
	    else if (tkr.indexOf('/') != -1) {
	      mma.mTicker = tkr.substring(0, tkr.lastIndexOf('/' ));
	    }
	    else
	      mma.mTicker = tkr;

	    mma.time = convertTime(q.MsgTime());
		
		dispatchMessage(mma, q._bid, q._ask);

		if (!_bLogUpd)
			return;
		System.out.println(new Date() +" OnUpdate EQBboMM Msg Received.");
		print(mma);
	}

	
	public void OnQuoddMsg(String StreamName, QuoddMsg qm) {
		// A '+' message marks the stream's book as opened, creating the book first if needed.
		if (qm.mt() == '+') {
			Book bk = GetBook(StreamName, qm);
			bk.OnOpenComplete();
		}
	}

	// Helper Functions:

	private synchronized Book GetBook(String StreamName, QuoddMsg m) {
		// Keyed by stream ID, so a book is named by the stream name of its first message.
		int sid = m.StreamID();

		if (!_books.containsKey(sid))
			_books.put(sid, new Book(sid, StreamName));
		return (Book) _books.get(sid);
	}

	private void print(MarketMakerActivity mma)  {
		System.out.println(new StringBuilder().append(new Date())
		.append(" Ticker [").append(mma.mTicker)
		.append("] ")
		.append(" MMID : ").append(mma.mMarketMakerID)
		.append(" Bid : ")
		.append(mma.mBid)
		.append(" Bid Size : ")
		.append(mma.mBidSize)
		.append(" Ask : ")
		.append(mma.mAsk)
		.append(" Ask Size : ")
		.append(mma.mAskSize)
		.append(" Time : ")
		.append(mma.time)
		.toString());
	}



	private long convertTime(long messageTime) {
		// Whole-number division by 1000 then 60: 125000 gives 2.
		return (messageTime /1000)/60;
	}

	private String Price2String(double prc, int scale) {
		// Rounds half up at the given scale from the double's exact binary value: 0.125 at scale 2
		// gives "0.13".
		return new BigDecimal(prc).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
	}

}
