/*
 * Receives market messages through UltraChan callbacks, filters them by ticker, and hands accepted
 * ones round robin to a fixed array of TSQFeedParser instances, when the CPD property is TSQDB.
 * Each parser shares its own MessageQueue with a TSQQueryParser thread. Images, quotes, BBOs,
 * trades and market-maker BBOs each pass a first-letter range check taken from properties. A
 * trailing D1 or D2 is rewritten to d, and each handler is timed so that slow ones get logged. The
 * counters msg_counter and msg_processed_counter are shared by all handlers and read once a second
 * by each channel's rate monitor. A separate FileReader thread copies completed raw files from a
 * directory to a socket client and deletes each file once it has been sent.
 */
package ntp.tsqdb.reader;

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

import com.vallatro.tsq.TSQFilenameComparator;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ntp.equity.helper.NTPTickerValidator;
import com.rentaro.messagequeue.MessageQueue;
import ntp.tsqdb.feeder.TSQFeedParser;
import ntp.tsqdb.helper.TSQQueryWriter;
import ntp.tsqdb.queryparser.TSQQueryParser;
import ntp.tsqdb.util.NTPStatPrinter;
import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.logger.LogHandler;
import ntp.util.logger.LogManager;

/**
 * Feeds one UltraChan session into numberofChannels feed parsers. Its FileReader thread listens on
 * the same port that is passed to the super constructor for localhost, and streams completed raw
 * files from dir to the client that connects, and to the next one once that one is gone.
 */
public class TSQRawDataReader extends UltraChan {
	
	/**
	 * Gates OnQuoddMsg past its open-complete check and both OnStatus overloads; as a boolean
	 * field it starts false.
	 */
	private boolean _bMsgLog;
	/**
	 * Copied into each UCStatus just before that status is dumped.
	 */
	public boolean _bSumm;
	private String cpd; 
	/**
	 * Incremented only for images that pass the range check, and used just as a trace counter.
	 */
	private int idx=0; 
    private static final String TSQDB="TSQDB";
    
	/**
	 * One parser per channel, picked by getChannelId().
	 */
	private TSQFeedParser[] tsqFeedParser;
	/**
	 * First the loop counter that builds the channels, so it ends equal to numberofChannels, then
	 * the round-robin cursor of getChannelId(). Log lines print its current value, which is the
	 * next channel to be picked.
	 */
	private int channelId = 0;
	/**
	 * Milliseconds; a handler that takes longer logs a slow-message line. The constructor replaces
	 * it from the MAX_TIME_LOG_LIMIT property.
	 */
	private long MAX_TIME_LOG_LIMIT=100;
	/**
	 * Counts every callback that enters a data handler, before any filter; msg_processed_counter
	 * counts those dropped by a filter or forwarded to a parser.
	 */
	private long msg_counter=0; 
    private long msg_processed_counter=0; 
	private long   slow_msg_counter=0;
	private LogHandler logger = LogManager.getLogger("TEST");
	private LogHandler loggerTrade = LogManager.getLogger("TRADE_RTL");
    
	private int numberofChannels;
	/**
	 * Static, so each new reader replaces the ticker file writer opened by the one before, and
	 * writeTicker goes to the newest file.
	 */
	private static FileWriter fout= null;
	private static BufferedWriter bout=null;
	private static String fileDir=null;
	
	public TSQRawDataReader(String port,String dir,int channels) {
		super("localhost", Integer.parseInt(port), "username", "password",false);
		logger = LogManager.getLogger("TEST");
		loggerTrade = LogManager.getLogger("TRADE_RTL");
		_bSumm  = false; 
		cpd=CPDProperty.getInstance().getProperty("CPD");
		// The four properties are read in order inside one try. If MAX_TIME_LOG_LIMIT fails to
		// parse, the ticker limits and TICKER_FILE_DIR keep their defaults ('A', 'C' and null). An
		// empty limit property makes charAt throw, which leaves everything after it unread.
		try {
			MAX_TIME_LOG_LIMIT=Long.parseLong(CPDProperty.getInstance().getProperty("MAX_TIME_LOG_LIMIT"));
			// Only the first character of each limit property is used, and both bounds are
			// inclusive.
			lowerLimit =CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_FROM_LIMIT").charAt(0);
			upperLimit =CPDProperty.getInstance().getProperty("TSQDB_SUB_TICKER_TO_LIMIT").charAt(0);
			fileDir = CPDProperty.getInstance().getProperty("TICKER_FILE_DIR");
		} catch (Exception exp) {
			exp.printStackTrace();
			System.out.println("MAX_TIME_LOG_LIMIT Property may not be set correctly");
			logger.logError("MAX_TIME_LOG_LIMIT Property may not be set correctly");
		}
		if(fileDir != null){
			try {
				// fileDir is joined to the name without a separator, so it must end with one; the
				// millisecond suffix gives each reader its own file.
				String fileName = "tickerList"+System.currentTimeMillis();
				System.out.println("Ticler List File Name is"+fileDir + fileName);
				fout = new FileWriter(fileDir + fileName);
				bout = new BufferedWriter(fout);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 
		numberofChannels = channels;
		System.out.println("Lets populate Xchange Map");
		ExchangeMapPopulator.getInstance().populateExchangeMap();
		tsqFeedParser = new TSQFeedParser[numberofChannels];
		MessageQueue messageQueue;
		channelId = 0;
        // Channel N gets its own stats file ./tsqdb.statsN and a MessageQueue built on those
        // stats. It also gets a stat-printing thread, a rate-monitor thread, and a TSQFeedParser
        // and a TSQQueryParser thread that are both handed that same queue.
        while(channelId<numberofChannels){
        	String statFile = "./tsqdb.stats"+channelId;
        	RunTimeStats stats = SetRunTimeStats(statFile, 4);
			messageQueue = new MessageQueue(stats);
			// UCLogMonitor parses UCLOG_SLEEP_TIME in its constructor, so a missing or non-numeric
			// value throws out of this constructor.
			new Thread(new UCLogMonitor(statFile)).start();
			new Thread(new InputRateMonitor(messageQueue)).start();
			tsqFeedParser[channelId] = new TSQFeedParser(channelId);
			tsqFeedParser[channelId].setMessageQueue(messageQueue);
			TSQQueryParser tsqParser = new TSQQueryParser(channelId);
			tsqParser.setMessageQueue(messageQueue);
			Thread distributorThread = new Thread(tsqParser);
			distributorThread.start();
			logger.logInfo("Channel with ID {} initialized", channelId);
			channelId++;
		}
        
		
		try{
			// Started only after all channels exist, and on its own thread so that this
			// constructor does not block in accept().
			FileReader fileReader = new FileReader(port,dir);
            Thread t = new Thread(fileReader);
            t.start();				
		}catch(Exception e){
			e.printStackTrace();
		}		
        
	}
	
	/**
	 * Writes one ticker per line and flushes at once so the file stays current; it does nothing
	 * when no ticker file was opened.
	 */
	public static void writeTicker(String ticker) {
		if (bout != null) {
			try {
				bout.write(ticker);
				bout.newLine();
				bout.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static boolean queryWriterStarted = false;

	/**
	 * Starts the query writer, which drains the one queue of TSQQueryWriter: once a process, however
	 * many readers call it.
	 */
	public void invokeQueryWriterThread() {
		// The flag is static, so a later reader in the same process returns here.
		if (queryWriterStarted)
			return;
		queryWriterStarted = true;
		TSQQueryWriter queryWriterThread = new TSQQueryWriter();
        Thread thread = new Thread(queryWriterThread);
        thread.start();		
	}
	

    public void OnQuoddMsg(String StreamName,QuoddMsg qm)
    {
      char mt;
      // '+' marks the open-complete message; every other message type is ignored by this callback.
      if ((mt= qm.mt())=='+') {
        System.out.printf("OpenComplete()\n");
        return;
      }

      if (!_bMsgLog)
        return;
    }


    public void OnStatus(String StreamName,Status sts)
    {
      if (!_bMsgLog)return;

      _OnMsg(StreamName,"DEAD",sts);
      System.out.printf("%s\n",sts.Text());
    }

    public void OnStatus(UCStatus sts)
    {
      if (!_bMsgLog)
        return;
      sts._bSumm=_bSumm;
      System.out.printf("%s\n",sts.Dump());
    }

	public void OnImage(String StreamName,Image img)
	{
		// Counted before any filter, so the rate monitor sees every image that arrives.
		msg_counter++;
		long startTime = System.currentTimeMillis();
		logger.logTrace("RTL IMAGE - {}",img.RTL());
		
		String tkr=img.tkr();
		System.out.println("Ticker (Image) onImage - "+tkr);
		// A null ticker is counted as processed and dropped.
		if(tkr == null)
		{
			logger.logTrace("Ticker is Null ");
			msg_processed_counter++;
			return;
		}
		
		try{
			// With limits 'A' and 'C', "ibm" upper-cases to 'I', which is above 'C', so it is
			// dropped. An empty ticker makes charAt throw; the catch only prints the exception and
			// the image goes on.
			char startsWith = tkr.toUpperCase().charAt(0);
			if(startsWith < lowerLimit || startsWith > upperLimit){
				msg_processed_counter++;
				return;
			}
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		
		logger.logTrace(" {}",(++idx));
		
		// Outside TSQDB the image counts as incoming but never as processed.
		if(cpd.equalsIgnoreCase(TSQDB)){
			tkr=replaceTickerExchange(tkr);
			
			tsqFeedParser[getChannelId()].onUpdateImage(tkr,img);
			
			msg_processed_counter++;
		}
		
		long endTime = System.currentTimeMillis();
		long diff = (endTime - startTime);

		// The elapsed time covers filtering and the hand-off to the parser.
		if (diff > MAX_TIME_LOG_LIMIT) {
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQIMG - {}", img.RTL(),
					msg_counter, ++slow_msg_counter, channelId, diff);
		}
		
	}
	
	
	/**
	 * Returns the cursor modulo the channel count and advances it. After the constructor the
	 * cursor equals numberofChannels, so with 3 channels the calls yield 0, 1, 2, 0 and so on.
	 * With zero channels the modulo throws ArithmeticException.
	 */
	private int getChannelId()
	{
		int id = channelId%numberofChannels;
		channelId=channelId+1;
		channelId = channelId%numberofChannels;
		return id;
	}
	
    public void OnUpdate(String StreamName,EQQuote q)
    {
    	msg_counter++;
		long startTime = System.currentTimeMillis();
		String tkr = q.tkr();
		logger.logTrace("RTL quote - {}  . Ticker - {}", q.RTL(),tkr);
		// Null tickers are handled as for images.
		if(tkr == null)
		{
			logger.logTrace("Ticker is Null ");
			msg_processed_counter++;
			return;
		}
		
		try{
			char startsWith = tkr.toUpperCase().charAt(0);
			if(startsWith < lowerLimit || startsWith > upperLimit){
				msg_processed_counter++;
				return;
			}
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		
		if(cpd.equalsIgnoreCase(TSQDB)){
			// Quotes with no price and no size on either side are dropped before the ticker is
			// rewritten.
			if(isEmptyQuote(q)){
				msg_processed_counter++;
				return;
			}
			tkr=replaceTickerExchange(tkr);
			tsqFeedParser[getChannelId()].OnUpdate(tkr,q);
			msg_processed_counter++;
		}
		logger.logTrace("Ticker (EQQuote) in onUpdate {}",q.tkr());
		long endTime = System.currentTimeMillis();
		long diff = (endTime - startTime);

		if (diff > MAX_TIME_LOG_LIMIT) {
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQQOUTE - {}", q.RTL(),
					msg_counter, ++slow_msg_counter, channelId, diff);

		}
    }

    public void OnUpdate(String StreamName,EQBbo q)
    {
    	msg_counter++;
		long startTime = System.currentTimeMillis();
		String tkr=q.tkr();
		try{
			char startsWith = tkr.toUpperCase().charAt(0);
			if(startsWith < lowerLimit || startsWith > upperLimit){
				msg_processed_counter++;
				return;
			}
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		
		if(cpd.equalsIgnoreCase(TSQDB)){
			tkr=replaceTickerExchange(tkr);
			tsqFeedParser[getChannelId()].OnUpdate(tkr,q);
			msg_processed_counter++;
		}
    	
		long endTime = System.currentTimeMillis();
		long diff = (endTime - startTime);

		if (diff > MAX_TIME_LOG_LIMIT) {
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQBBO - {}", q.RTL(),
					msg_counter, ++slow_msg_counter, channelId, diff);
		}
    }
    
	/**
	 * Default inclusive first-letter range. Field initializers run before the constructor body,
	 * which then overwrites both limits from properties.
	 */
	private char lowerLimit = 'A';
	private char upperLimit = 'C';
	
	public void OnUpdate(String StreamName,EQTrade trd)
    {
		msg_counter++;
		long startTime = System.currentTimeMillis();
		String tkr=trd.tkr();
		// only BBO tickers (containing '/') are processed
		int index =tkr.indexOf("/");
		if(index == -1){
			loggerTrade.logTrace("* We are ignoring ticker {} because its not BBO ticker. its RTL - {} . its TRADE_ID - {}. ",
					tkr,trd.RTL(),trd._trdID);
			msg_processed_counter++;
			return;
		}
		// This value is read only when charAt succeeds. If charAt throws, the range check is
		// skipped and the trade goes on.
		char startsWith='A';
		try{
			startsWith = tkr.toUpperCase().charAt(0);
			if(startsWith < lowerLimit || startsWith > upperLimit){
				logger.logTrace("TRADE for ID - {} is OUT OF RANGE.Its RTL - {} So discarding this trade from TSQ. TICKER - {}",
						trd._trdID,trd.RTL(),tkr);
				msg_processed_counter++;
				return;
			}
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		
    	if(cpd.equalsIgnoreCase(TSQDB)){
    		loggerTrade.logTrace("*Ticker EQ TRADE FOR: {}. its RTL - {} . its TRADE_ID - {}. ",
    				tkr,trd.RTL(),trd._trdID);
    		tkr=replaceTickerExchange(tkr);

  			tsqFeedParser[getChannelId()].onUpdateTrade(tkr,trd);
    		msg_processed_counter++;
		}
    	
		long endTime = System.currentTimeMillis();
		long diff = (endTime - startTime);

		if (diff > MAX_TIME_LOG_LIMIT) {
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQQOUTE - {}", trd.RTL(),
					msg_counter, ++slow_msg_counter, channelId, diff);
		}
    }

    
    public void OnUpdate(String StreamName,EQBboMM eBboMm)
    {
    	msg_counter++;
		long startTime = System.currentTimeMillis();
		String tkr=eBboMm.tkr();
		// Here the D1/D2 rewrite runs before the range check. It changes only the end of the
		// ticker, and 'd' upper-cases to the same 'D', so the letter tested is unchanged.
		tkr=replaceTickerExchange(tkr);
		char startsWith='A';
		try{
			long rtl=eBboMm.RTL();
			startsWith = tkr.toUpperCase().charAt(0);
			if(startsWith < lowerLimit || startsWith > upperLimit){
				logger.logTrace("EBboMm is OUT OF RANGE.Its RTL - {} So discarding this trade from TSQ. TICKER - {}",rtl,tkr);
				msg_processed_counter++;
				return;
			}
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		
		if(cpd.equalsIgnoreCase(TSQDB)){
			// Only pink-sheet tickers reach a parser, but every in-range market-maker BBO is
			// counted as processed.
			if(NTPTickerValidator.isPinkSheet(tkr))
				tsqFeedParser[getChannelId()].OnUpdate(tkr,eBboMm);
			msg_processed_counter++;
		}
 
		long endTime = System.currentTimeMillis();
		long diff = (endTime - startTime);

		if (diff > MAX_TIME_LOG_LIMIT) {
			logger.logInfo("RTL - {},Total Msg Count - {},Slow Msg Count - {} @ Channel - {}, UPDATE_TIME_EQQOUTE - {}", eBboMm.RTL(),
					msg_counter, ++slow_msg_counter, channelId, diff);
		}
    }
    
    public void OnContrib(String StreamName,BlobTable b)
    {
      _OnMsg(StreamName,"CONTRIB",b);

      // Dump blob data
      int nc=b.nCol();
      int nr=b.nRow();
      System.out.printf("%s; nLst=%d\n",b.name(),nr);
      for(int i=0;i<nc;)
        System.out.printf("%s,",b.GetColName(i++));
      System.out.printf("\n");
      for(int i=0;i<nr;i++) {
        for(int j=0;j<nc;)
          System.out.printf("%s,",b.GetCell(i,j++));
        System.out.printf("\n");
      }
    }

    // Local
    private void _OnMsg(String StreamName,String mt,QuoddMsg m)
    {
      boolean bRTL;

      String pt;
      // A null ticker falls back to the stream name.
      if ((pt= m.tkr())==null)
        pt=StreamName;

      // An RTL of -1 means none and is left out; any other RTL is zero-padded to six digits, as in
      // <000042>, after the tag padded to three.
      bRTL=(m.RTL()!=-1);

      System.out.printf("%s %-6s {%03d} %-6s ",
        m.pTimeMs(),mt,m.tag(),pt
        );

      if (bRTL)System.out.printf("<%06d> ",m.RTL());
    }
    
    // Maps the D1/D2 exchange suffix to "d"
    private String replaceTickerExchange(String tkr)
    {
		// Only the last two characters are replaced, so ABC/D2 becomes ABC/d; a ticker ending in
		// D3 is left as it is.
		if (tkr.endsWith("D1") || tkr.endsWith("D2")){
			loggerTrade.logTrace("Ticker's Exchange going to replace from d1/d2 to d - {}", tkr);
			tkr = tkr.substring(0, tkr.length() - 2) + "d";
			loggerTrade.logTrace("Ticker's Exchange replaced to - {}", tkr);
		}
    	return tkr;
    }

    private boolean isEmptyQuote(EQQuote quote) {
		// All four fields must be below their thresholds. A quote with zero sizes and zero bid but
		// an ask of 10.00 is not empty.
		if (quote._ask < 0.01 && 
				quote._askSize < 1 && 
				quote._bid < 0.01 &&
				quote._bidSize < 1) {
			loggerTrade.logTrace("Empty Quote ASK Price,Size and BID Price,Size {},{},{},{},{} and its RTL {}",quote.tkr(),
					quote._ask,quote._askSize, quote._bid,quote._bidSize, quote.RTL());

			return true;
		}
		return false;
	}
    
	/**
	 * Each channel has one monitor, but the counters it reads belong to the outer reader and cover
	 * all channels; only the queue size is per channel.
	 */
	private class InputRateMonitor implements Runnable {
		private long incomingMessageCounter = 0;
		private long processedMessageCounter = 0;
		private MessageQueue queue;

		public InputRateMonitor(MessageQueue mQueue) {
			queue = mQueue;
		}

		@Override
		public void run() {
			for (;;) {
				try {
					// The rate is the difference from the previous snapshot, so totals of 5000 and
					// then 5750 log an incoming rate of 750. An interrupt is only printed, and the
					// loop never ends.
					Thread.currentThread().sleep(1000);
					logger.logInfo(
							"@ Channel - {}, Incoming Message Rate - {}, Processing Rate - {}, Incoming - {}, Processed - {}, MsgQueue - {}",
							channelId, (msg_counter - incomingMessageCounter),
							(msg_processed_counter - processedMessageCounter), msg_counter,msg_processed_counter,queue.getSize());

					incomingMessageCounter = msg_counter;
					processedMessageCounter = msg_processed_counter;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class UCLogMonitor implements Runnable {
		private NTPStatPrinter statPrinter;
		/**
		 * The constructor replaces this default; Long.parseLong throws when the property is
		 * absent.
		 */
		private long UCLOG_SLEEP_TIME = 60000;
		private String statsFile;

		public UCLogMonitor(String logFile) {
			statsFile = logFile;
			statPrinter = new NTPStatPrinter(statsFile);
			UCLOG_SLEEP_TIME = Long.parseLong(CPDProperty.getInstance().getProperty("UCLOG_SLEEP_TIME"));
		}

		@Override
		public void run() {
			for (;;) {
				try {
					// Prints stats once per interval; an interrupt is printed and the loop carries
					// on.
					Thread.currentThread().sleep(UCLOG_SLEEP_TIME);
					statPrinter.printStat();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class FileReader implements Runnable{
		private String portNo = null;
		private String rawDir = null;
		
		public FileReader(String port,String dir){
			portNo = port;
			rawDir = dir;
			
		}
		
		/**
		 * Keeps names with ".C" at any index after the first, so x.C and a.C.1 pass but .Cx and
		 * x.tmp do not, then orders them with TSQFilenameComparator.
		 */
		private List sortFiles(String[] files){
			ArrayList completedFiles = new ArrayList();
			for(int i=0;i<files.length;i++)
			{
				if(files[i].indexOf(".C")>0)
				{
					completedFiles.add(files[i]); 
				}
			}

			Collections.sort(completedFiles,new TSQFilenameComparator()); 
			return completedFiles;
			
		}
		@Override
		public void run() {
			long eachRunTime = System.currentTimeMillis();
			long counter =0;
			// A 10 MiB copy buffer (10,485,760 bytes), reused for every file.
			byte []buffer = new byte[10240*1024]; 
			int byteRead =0;
			ServerSocket serverSocket = null;
			Socket clientSocket	 = null;
			DataOutputStream output = null;
			try {
				// Accepts one client and blocks until it connects, and another when it is gone. Any
				// failure here ends the JVM.
				serverSocket = new ServerSocket(Integer.parseInt(portNo));
		        clientSocket = serverSocket.accept();
		        System.out.println("Socket connected");
			    output = new DataOutputStream(clientSocket.getOutputStream());

			} catch (IOException e) {
				System.out.println("Accept failed: 9876");
			    System.exit(-1);
			}
			
			while(true){
				// Prints a progress line at most every 20 seconds.
				if(System.currentTimeMillis() - eachRunTime > 20*1000){
					System.out.println("no of times symbol read successfully: " + counter);
					eachRunTime = System.currentTimeMillis(); 
				}
				// rawDir and each name are joined without a separator, so rawDir must end with
				// one.
				File f = new File(rawDir);
				String[] list = f.list();
				// A missing, unreadable or empty directory is polled again after 100 ms.
				if(list == null || list.length == 0){
					try {
						Thread.sleep(100);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				List completedFiles = sortFiles(list);
				Iterator it = completedFiles.iterator();
				try{					
					while(it.hasNext()){
						String fileName = (String)it.next();
						System.out.println("Reading file: " + fileName);
						File file = new File(rawDir+fileName);
						DataInputStream in = new DataInputStream(new FileInputStream(file));
						try{
							// Copies the whole file in buffer-sized chunks.
							while((byteRead = in.read(buffer)) > 0){
								System.out.println("writing bytes "+byteRead+" from files");
								output.write(buffer, 0, byteRead);
							}
						}finally{
							in.close();
						}
						// Deleted only after every byte has been written. An exception during the
						// copy skips this step, so the file is listed and sent again on the next
						// pass.
						file.delete();
					}
							
				}catch(SocketException e){
					// The client is gone: the next one that connects gets the file from the start.
					e.printStackTrace();
					try {
						clientSocket.close();
						clientSocket = serverSocket.accept();
						System.out.println("Socket connected");
						output = new DataOutputStream(clientSocket.getOutputStream());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
	}
		
	}
}
