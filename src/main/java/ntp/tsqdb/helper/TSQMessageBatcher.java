/*
 * Turns queued TSQBean market messages into batched SQL text for per-ticker-group trade and quote
 * tables. Callers enqueue beans with add, and the run loop, on its own thread, drains the queue
 * and passes each bean to createBatch, which appends one VALUES row to either the trade or the
 * quote INSERT buffer. After each bean, run hands a buffer to TSQQueryWriter once it holds
 * MAX_MSG_COUNT rows or its last flush is more than MAX_INSERT_TIME_INTERVAL ms old. Tickers
 * become numeric keys through getHashCode and are cached in a static map shared by every instance,
 * as is the static message sequence. tableName should be set before beans arrive, because each
 * INSERT prefix is built from it.
 */
package ntp.tsqdb.helper;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import ntp.equity.helper.NTPTickerValidator;
import ntp.tsqdb.bean.TSQBean;
import ntp.tsqdb.reader.TSQRawDataReader;
import ntp.util.logger.LogHandler;
import ntp.util.logger.LogManager;

/**
 * Only the run thread builds and flushes the two buffers; add just places a bean on the queue for
 * that thread.
 */
public class TSQMessageBatcher implements Runnable{

    /**
     * Rows per INSERT before a forced flush; the flush test uses equality and resets the count, so
     * a batch never grows past this.
     */
    private static final int MAX_MSG_COUNT = 25000;
    private static final String TRADE_TABLE_SUFFIX = "_T";
    private static final String QUOTE_TABLE_SUFFIX = "_Q";
    /**
     * A total volume whose text is longer than this many characters is written as 0 instead.
     */
    private static final int MAX_VOLUME_SIZE = 19;
    /**
     * Milliseconds a non-empty batch may wait before run flushes it, checked only after a bean has
     * been processed.
     */
    private static final int MAX_INSERT_TIME_INTERVAL = 4000;
    /**
     * Used as a set: only containsKey is consulted, by doesConditionCodeExcludeFromVWAP for
     * non-cancelled trades.
     */
    private static final HashMap VWAP_EXCLUSIONS = new HashMap();
    /**
     * Day index passed to findTableName when building the target table of a Duplicate_removal
     * call.
     */
    public static final Integer DAY_0 = new Integer(0);
    private static LogHandler logger = LogManager.getLogger("MESSAGE");

    /**
     * Set of condition codes to be excluded from VWAP
     */
    static {
        VWAP_EXCLUSIONS.put("2", "2");
        VWAP_EXCLUSIONS.put("3", "3");
        VWAP_EXCLUSIONS.put("14", "14");
        VWAP_EXCLUSIONS.put("18", "18");
        VWAP_EXCLUSIONS.put("20", "20");
        VWAP_EXCLUSIONS.put("21", "21");
    }

    /**
     * Static, so every batcher instance draws from one rising sequence starting at 1; each row
     * gets the next value through sequence.
     */
    private static long messageSequence = 1;

    private int tradeMsgCount = 0;

    private int quoteMsgCount = 0;

    private long currentMessageSequence;

    /**
     * Starts at 0, so the first trade row after startup is flushed on the same pass, since the
     * current time minus 0 exceeds the interval.
     */
    private long tradeBatchTime;

    private long quoteBatchTime;

    /**
     * Rows handled since the last per-minute log line in run; reset to 0 after each log.
     */
    private long timedCount=0;

    private long beginTime=0;

    private MessageQueue queue = new MessageQueue();

    private String tableName = new String();

    private String id = new String();

    private StringBuffer  tradeBatchBuffer = new StringBuffer();

    private StringBuffer quoteBatchBuffer = new StringBuffer();
    
    /**
     * Static cache keyed by the ticker after pink sheet trimming; a miss computes the key with
     * getHashCode and also reports the new ticker to TSQRawDataReader.
     */
    private static ConcurrentHashMap hashedTickers = new ConcurrentHashMap();
 
    private boolean doRun=true;
    
    private boolean isCancelledTrade = false;
    /**
     * Set after a procedure call is appended, so the next trade row opens a fresh INSERT line
     * instead of continuing after the CALL text.
     */
    private boolean isProcedureWritten = false;

    private long eachRunTime = System.currentTimeMillis();
    
    /**
     * Static count of beans whose ticker equals GOOG ignoring case, logged at most every 20
     * seconds from createBatch.
     */
    private static long counter = 0l;

    public void setIsCancelledTrade(boolean isCancelledTrade){
        this.isCancelledTrade = isCancelledTrade;
    }


    public void add(TSQBean bean){
        queue.add(bean);
    }

    public StringBuffer getQuoteBuffer() {
        return quoteBatchBuffer;
    }

    /**
     * The buffer set here is replaced by createBatch whenever quoteMsgCount is 0, so it only lasts
     * while a quote batch is open.
     */
    public void setQuoteBuffer(StringBuffer quoteBuffer) {
        this.quoteBatchBuffer = quoteBuffer;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Loops while doRun is true; the local eachruntime timer logs queue size every 20 seconds,
     * separate from the instance timer used in createBatch.
     */
    public void run(){
        long eachruntime = System.currentTimeMillis();

        while(doRun){
            if ((System.currentTimeMillis()-eachruntime)>20000){
                try {
                    Logger.log("Input Queue Size length for TSQMessageBatcher[ " + id + " ]: " + queue.getSize());
                    eachruntime = System.currentTimeMillis();
                } catch (Exception e) {
                e.printStackTrace();
               }
            }

            try {

                // removeAll takes every pending bean at once; when nothing is pending the loop
                // goes straight round again.
                Object[] items = queue.removeAll();
                for (int i = 0; i < items.length; i++ ){

                    TSQBean bean = (TSQBean) items[i];
                     if(bean == null ){
                         Logger.log("Got null bean in batcher");
                                   continue;
                     }
                     createBatch(bean);
                     // The time is taken after createBatch, so a row just added counts toward the
                     // age test below.
                     long curBatchTime = System.currentTimeMillis();
                     //logging the no of messages processed.
                     if(curBatchTime - beginTime > 60000) {
                         beginTime = curBatchTime;
                         Logger.log("TSQMessageBatcher[" + id + "] - messages processed : "+timedCount+" current input queue size : "+queue.getSize());
                         timedCount = 0;
                     }


                     // Either condition needs at least one row; e.g. 300 trade rows with the last
                     // flush 4500 ms ago flush on the time test, while 25000 rows flush at once.
                     if((tradeMsgCount > 0 && tradeMsgCount == MAX_MSG_COUNT)
                                   || (tradeMsgCount > 0 && curBatchTime - tradeBatchTime > MAX_INSERT_TIME_INTERVAL)){
                              try{
                                  TSQQueryWriter.add(tradeBatchBuffer.toString() + "\n");
                                  logger.logDebug("TRADE MESSAGE : {}",tradeBatchBuffer.toString());
                              }catch(Exception e){
                                  Logger.log("TSQMessageBatcher[" + id + "].persistMsg - Exception occurred - " + e.getMessage()  ,e);
                                  Logger.log("TSQMessageBatcher[" + id + "].persistMsg - Trade Batch Buffer : " + tradeBatchBuffer.toString());
                              }
                              finally{
                                  // Runs even when TSQQueryWriter.add throws, so a failed batch is
                                  // logged above and then dropped: with the count at 0 createBatch
                                  // starts a new buffer.
                                  tradeMsgCount = 0;
                                  isProcedureWritten = false;
                                  tradeBatchTime = System.currentTimeMillis();
                              }
                     }
                     if((quoteMsgCount > 0 && quoteMsgCount == MAX_MSG_COUNT)
                                   || (quoteMsgCount > 0 && curBatchTime - quoteBatchTime > MAX_INSERT_TIME_INTERVAL)){
                              try{
                                  curBatchTime = System.currentTimeMillis();
                                  TSQQueryWriter.add(quoteBatchBuffer.toString() + "\n");

                              }catch(Exception e){
                                  Logger.log("TSQMessageBatcher[" + id + "].persistMsg - Exception occurred - " + e.getMessage()  ,e);
                                  Logger.log("TSQMessageBatcher[" + id + "].persistMsg - Quote Batch Buffer : " + quoteBatchBuffer.toString());
                              }
                              finally{
                                  // Quote batches never hold procedure calls, so only the count
                                  // and timestamp need resetting.
                                  quoteMsgCount = 0;
                                  quoteBatchTime = System.currentTimeMillis();
                              }

                     }
                }
            }
            catch (Exception e) {
                Logger.log("Unable to retrieve the TSQBean from messageQueue" ,e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized because the counter is static and batchers on several threads call it.
     */
    public static synchronized long sequence(){
        return messageSequence++;
    }

    /**
     * Adds one bean as a row, choosing the trade or quote buffer from the message type; any
     * exception is logged and the bean is skipped, leaving earlier rows in place.
     */
    private void createBatch(TSQBean bean){
        try{
                Date now = new Date();
                // Built for each bean, so every row carries the date at the moment it was batched,
                // e.g. the tqdate text for 5 March 2024 would be 050324.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                String TODAY = sdf.format(now);


                if (bean.getMessageType() == null)  {
                    Logger.log("Message type was null for ticker: " + bean.getTicker());
                    return;
                }
                // Market maker messages are stored as composite quotes, so they fall into the
                // composite branch below.
                if(bean.getMessageType().equals(TSQBean.TYPE_MARKET_MAKER)){
                    bean.setMessageType(TSQBean.TYPE_COMPOSITE_QUOTE);
                }
                String ticker=null;
                // Pink sheet tickers lose their last three characters before caching and hashing,
                // e.g. a 7-character symbol keeps its first 4.
                if(NTPTickerValidator.isPinkSheet(bean.getTicker())){
                	int endIndex = bean.getTicker().length()-3;
                	ticker = bean.getTicker().substring(0, endIndex);
                }else{
                	ticker = bean.getTicker();
                }
                bean.setTicker(ticker);
                if (ticker.equalsIgnoreCase("GOOG")) {
                	counter++;
                }
                if((System.currentTimeMillis()-eachRunTime) > 20000){
                	Logger.log("no of times symbol queried successfully: " + counter);
                	eachRunTime = System.currentTimeMillis();
                }
                // Because the key is the ticker before upper-casing and trimming, two spellings of
                // one symbol get separate entries that hold the same hash.
                Long hashedTick = (Long) hashedTickers.get(ticker);
                if(hashedTick == null){
                    hashedTick = getHashCode(ticker.toUpperCase().trim());
                    hashedTickers.put(ticker,hashedTick);
                    TSQRawDataReader.writeTicker(ticker);
                    System.out.println("Adding hashed ticker : " + hashedTick + " for symbol : " + ticker);
                }

                // Opens or continues the statement before the row is written: a count of 0 starts
                // a new buffer with the INSERT prefix, otherwise a comma separator is added.
                if(bean.getMessageType() != null &&
                   (bean.getMessageType().equals(TSQBean.TYPE_TRADE) )){
                    if(tradeMsgCount == 0){
                        tradeBatchBuffer = new StringBuffer(2500000);
                        tradeBatchBuffer.append("INSERT INTO " + tableName + TRADE_TABLE_SUFFIX + " VALUES ");
                    }else if(isProcedureWritten){
                        tradeBatchBuffer.append("\nINSERT INTO " + tableName + TRADE_TABLE_SUFFIX + " VALUES ");
                        isProcedureWritten = false;
                    }else{
                    	tradeBatchBuffer.append(", ");
                    }
                }
                else{
                    // Every type other than trade takes this branch, so the quote prefix or
                    // separator is written here before the type checks below.
                    if(quoteMsgCount == 0){
                        quoteBatchBuffer = new StringBuffer(2500000);
                        quoteBatchBuffer.append("INSERT INTO " + tableName + QUOTE_TABLE_SUFFIX + " VALUES ");
                    }else{
                    	quoteBatchBuffer.append(", ");
                    }
                }
                // Taken only after the prefix is written, once per bean; trade and quote rows
                // share the same sequence.
                currentMessageSequence = sequence();
                int tradeQuoteTime = 0;
                    if(bean.getMessageType() != null &&
                      bean.getMessageType().equals(TSQBean.TYPE_REGIONAL_QUOTE)){

                      quoteMsgCount ++ ;
//                     Regional quote has the following data:
//                     hashed_ticker, msg_seq, msg_type, vwap, tqc1, tqtime, tqdate, bid, ask, bsize, asize, bex, aex, rtl

                      quoteBatchBuffer.append("(" + hashedTick.toString());
                      // A missing trade/quote time is written as 0 via the tradeQuoteTime default.
                      if(bean.getTradeQuoteTime() != null){
                          tradeQuoteTime = bean.getTradeQuoteTime().intValue();
                      }
                      quoteBatchBuffer.append("," + currentMessageSequence);
                      quoteBatchBuffer.append("," + TSQBean.TYPE_REGIONAL_QUOTE);
                      // Quote rows are always marked as excluded from VWAP.
                      quoteBatchBuffer.append("," + TSQBean.EXCLUDE_IN_VWAP);
                      if(bean.getTradeQuoteCondCode1() != null){
                          quoteBatchBuffer.append(",'" + escapeSqlLiteral(bean.getTradeQuoteCondCode1()) + "'");
                      }else{
                          quoteBatchBuffer.append(",NULL");
                      }
                      quoteBatchBuffer.append("," + tradeQuoteTime);
                      quoteBatchBuffer.append(",'" + TODAY + "'");
                      quoteBatchBuffer.append("," + bean.getBidPrice());
                      quoteBatchBuffer.append("," + bean.getAskPrice());
                      quoteBatchBuffer.append("," + bean.getBidSize());
                      quoteBatchBuffer.append("," + bean.getAskSize());

                      if (bean.getBidMarketCenter() != null) {
                          quoteBatchBuffer.append(",'" + escapeSqlLiteral(bean.getBidMarketCenter()) + "'");
                      }else{
                          quoteBatchBuffer.append(",NULL");
                      }
                      if (bean.getAskMarketCenter() != null) {
                          // The trailing comma here precedes rtl, which is appended last in both
                          // cases.
                          quoteBatchBuffer.append(",'" + escapeSqlLiteral(bean.getAskMarketCenter()) + "',");
                      }
                      else{
                         quoteBatchBuffer.append(",NULL,");
                      }
                      quoteBatchBuffer.append(bean.getRtl() + ")");
                     
                    }

                    else if(bean.getMessageType() != null &&
                      bean.getMessageType().equals(TSQBean.TYPE_COMPOSITE_QUOTE)){

                      // Same column layout as the regional quote row; only the msg_type value
                      // differs.
                      quoteMsgCount ++ ;
//                      COMPOSITE QUOTE QUERY:
//                      hashed_ticker, msg_seq, msg_type, vwap, tqc1, tqtime, tqdate, bid, ask, bsize, asize, bex, aex, rtl

                        quoteBatchBuffer.append("(" + hashedTick.toString());
                        if (bean.getTradeQuoteTime() != null) {
                            tradeQuoteTime = bean.getTradeQuoteTime().intValue();
                        }
                        quoteBatchBuffer.append("," + currentMessageSequence);
                        quoteBatchBuffer.append("," + TSQBean.TYPE_COMPOSITE_QUOTE);
                        quoteBatchBuffer.append("," + TSQBean.EXCLUDE_IN_VWAP);

                        if(bean.getTradeQuoteCondCode1() != null){
                            quoteBatchBuffer.append(",'" + escapeSqlLiteral(bean.getTradeQuoteCondCode1()) + "'");
                        }else{
                            quoteBatchBuffer.append(",NULL");
                        }
                        quoteBatchBuffer.append("," + tradeQuoteTime);
                        quoteBatchBuffer.append(",'" + TODAY + "'");
                        quoteBatchBuffer.append("," + bean.getBidPrice());
                        quoteBatchBuffer.append("," + bean.getAskPrice());

                        quoteBatchBuffer.append("," + bean.getBidSize());
                        quoteBatchBuffer.append("," + bean.getAskSize());

                        if(bean.getBidMarketCenter() != null){
                            quoteBatchBuffer.append(",'" + escapeSqlLiteral(bean.getBidMarketCenter()) + "'");
                        }else{
                            quoteBatchBuffer.append(",NULL");
                        }
                        if(bean.getAskMarketCenter() != null){
                            quoteBatchBuffer.append(",'" + escapeSqlLiteral(bean.getAskMarketCenter()) + "',");
                        }
                        else{
                            quoteBatchBuffer.append(",NULL,");
                        }
                        quoteBatchBuffer.append(bean.getRtl() + ")");
                    
                    }
            if(bean.getMessageType() != null &&
                    (bean.getMessageType().equals(TSQBean.TYPE_TRADE) )){
            // Trade row columns: hashed ticker, msg sequence, trade sequence, cancel flag, type,
            // VWAP flag, condition code, time, date, price, vwap, size, total volume, bid, ask,
            // bid size, ask size, trade sequence as text, trade, bid and ask market centers, rtl.
            tradeMsgCount ++ ;

            // **********    TRADES    ***********************

                tradeBatchBuffer.append("(" + hashedTick.toString());
                if(bean.getTradeQuoteTime() != null){
                    tradeQuoteTime = bean.getTradeQuoteTime().intValue();
                }
                tradeBatchBuffer.append("," + currentMessageSequence);
                if(bean.getTradeSequence() != null){
                    tradeBatchBuffer.append("," + bean.getTradeSequence());
                }
                else{
                   tradeBatchBuffer.append(",NULL");
                }
                // A cancelled trade is always excluded from VWAP; otherwise the first condition
                // code decides, e.g. code 14 excludes it and code 1 leaves it included.
                boolean includedInVWAP = true;
                if(bean.getTradeCancelIndicator() != null && bean.getTradeCancelIndicator().equals(TSQBean.CANCELLED_TRADE)){
                    tradeBatchBuffer.append("," + TSQBean.CANCELLED_TRADE);
                    includedInVWAP = false;

                }
                else{
                    tradeBatchBuffer.append("," + TSQBean.NON_CANCELLED_TRADE);
                    if(doesConditionCodeExcludeFromVWAP(bean.getTradeQuoteCondCode1())){
                        includedInVWAP = false;
                    }
                }
                tradeBatchBuffer.append("," + TSQBean.TYPE_TRADE);
                if(includedInVWAP){
                    tradeBatchBuffer.append("," + TSQBean.INCLUDE_IN_VWAP);
                }
                else{
                    tradeBatchBuffer.append("," + TSQBean.EXCLUDE_IN_VWAP);
                }
                // Correction trades get C prefixed to the condition code, e.g. code 12 is stored
                // as C12.
                if (bean.getTradeCorrectionIndicator() != null && bean.getTradeCorrectionIndicator().equals(TSQBean.CORRECTION_TRADE) ){
        			tradeBatchBuffer.append(",'"+"C"+escapeSqlLiteral(bean.getTradeQuoteCondCode1())+"'");}
        		else{	
                tradeBatchBuffer.append(",'" + escapeSqlLiteral(bean.getTradeQuoteCondCode1()) + "'");
        		}
                tradeBatchBuffer.append("," + tradeQuoteTime);
                tradeBatchBuffer.append(",'" + TODAY + "'");
                tradeBatchBuffer.append("," + bean.getTradePrice());
                // Rounded to four decimals before writing, e.g. 10.123456 becomes 10.1235; a null
                // or unparsable result is written as null.
                Double vwap = getFormattedValue(bean.getVwap(),"#.####");
                tradeBatchBuffer.append("," + vwap);
                tradeBatchBuffer.append("," + bean.getTradeSize());
                // Oversized and missing volumes are both written as 0 and also stored back on the
                // bean.
                if(bean.getTotalVolume() != null && bean.getTotalVolume().toString().length() > MAX_VOLUME_SIZE){
                    bean.setTotalVolume(new Long(0));
                }
                if(bean.getTotalVolume() == null){
                    bean.setTotalVolume(new Long(0));
                }
                tradeBatchBuffer.append(","+bean.getTotalVolume());

                //bid
                if(bean.getBidPrice() != null){
                    tradeBatchBuffer.append("," + bean.getBidPrice().toString());
                }
                else{
                    tradeBatchBuffer.append(",NULL");
                }
                //ask
                if(bean.getAskPrice() != null){
                    tradeBatchBuffer.append("," + bean.getAskPrice().toString());
                }
                else{
                    tradeBatchBuffer.append(",NULL");
                }
                //bsize
                if(bean.getBidSize() != null){
                    tradeBatchBuffer.append("," + bean.getBidSize().toString());
                }
                else{
                    tradeBatchBuffer.append(",NULL");
                }
                //asize
                if(bean.getAskSize() != null){
                    tradeBatchBuffer.append("," + bean.getAskSize().toString());
                }
                else{
                    tradeBatchBuffer.append(",NULL");
                }
                //trd_seq
				if (bean.getTradeSequence() != null) {
					// The trade sequence appears twice in the row: unquoted earlier, and quoted
					// here for the trd_seq column.
					tradeBatchBuffer.append(",'" + escapeSqlLiteral(String.valueOf(bean.getTradeSequence()))+ "'");
				} else {
					tradeBatchBuffer.append(",NULL");
				}
                //txc
                if(bean.getTradeMarketCenter() != null){
                    tradeBatchBuffer.append(",'" + escapeSqlLiteral(bean.getTradeMarketCenter()) + "'");
                }else{
                    tradeBatchBuffer.append(",NULL");
                }
                //bxc
                if(bean.getBidMarketCenter() != null){
                    tradeBatchBuffer.append(",'" + escapeSqlLiteral(bean.getBidMarketCenter()) + "'");
                }else{
                    tradeBatchBuffer.append(",NULL");
                }
                //axc
                if(bean.getAskMarketCenter() != null){
                    tradeBatchBuffer.append(",'" + escapeSqlLiteral(bean.getAskMarketCenter()) + "',");
                }else{
                    tradeBatchBuffer.append(",NULL,");
                }
				
				//rtl
				tradeBatchBuffer.append(bean.getRtl() + ")");


                // Adds a procedure call after the row just written, for every trade while the flag
                // is set.
                if(isCancelledTrade){
                    handleTradeCanceledMessage(hashedTick,bean);
                }
            }
                timedCount++;
        }catch(Exception e){
             // Reached also for NumberFormatException from getHashCode or a null ticker, so such
             // beans produce no row.
             Logger.log(getClass().getName() + ".createBacth() encountered a problem: ", e );
             e.printStackTrace();
        }
    }

    /**
     * Appends a Duplicate_removal call on its own line after the current row, so one flushed
     * buffer can hold several statements. It runs for every trade while this batcher's
     * isCancelledTrade flag is set, regardless of the bean's cancel indicator. It targets the
     * day-0 trade table chosen by findTableName and passes the trade sequence, which that table's
     * row of the original trade holds as trd_seq.
     */
    private void handleTradeCanceledMessage(Long hashedTick,TSQBean bean){
        tradeBatchBuffer.append("\n");
        String tradeSequence = "" + bean.getTradeSequence();
        String tradeMarketCenter = bean.getTradeMarketCenter();
        String ticker = bean.getTicker();
        String todaysTable = TSQMessageBatcher.findTableName(ticker, DAY_0) + TRADE_TABLE_SUFFIX;

        String procedure = getProcedureCall(hashedTick,tradeSequence,tradeMarketCenter,todaysTable);
        tradeBatchBuffer.append(procedure);
        isProcedureWritten = true;
    }

    /**
     * Builds CALL Duplicate_removal(hash, sequence, 'market center', 'table'); the sequence goes
     * in unquoted and the two text arguments are escaped.
     */
    private String getProcedureCall(Long hashedTick,String tradeSequence,String tradeMarketCenter,String table){
        StringBuffer buffer = new StringBuffer();
        buffer.append("CALL Duplicate_removal(");
        buffer.append(hashedTick);
        buffer.append(",");
        buffer.append(tradeSequence);
        buffer.append(",");
        buffer.append("'" + escapeSqlLiteral(tradeMarketCenter) + "'");
        buffer.append(",");
        buffer.append("'" + escapeSqlLiteral(table) + "')");

        // Logged for every call, so cancelled-trade mode writes one log line per trade.
        Logger.log("Procedure call: "+buffer.toString());
        return buffer.toString();
    }

    /**
     * Returns false for a null code, so trades without a condition code stay in VWAP unless
     * cancelled.
     */
    private boolean doesConditionCodeExcludeFromVWAP(String condCode){
            if(condCode == null){
                return false;
            }
            if(VWAP_EXCLUSIONS.containsKey(condCode)){
                return true;
            }
        return false;
    }

    /**
     * Doubles backslashes first, then single quotes, so each quote becomes two quotes, e.g. O'Neil
     * becomes O''Neil; null passes through as null.
     */
    private static String escapeSqlLiteral(String value){
        if(value == null){
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Picks one of 11 tables from the first byte of the ticker, e.g. AAPL goes to _1, GOOG to _5,
     * MSFT to _8 and XOM to _11; bytes below B such as digits go to _1 and lowercase letters go to
     * _11. An empty ticker throws ArrayIndexOutOfBoundsException.
     */
    public static String findTableName(String ticker, Integer absDay){
       byte[] bytes = ticker.getBytes();
        if(bytes[0] < 'B' ){
           return "TSQ_DAY_" + absDay.toString() + "_1";
        }else if(bytes[0] < 'C'){
           return "TSQ_DAY_" + absDay.toString() + "_2";
        }else if( bytes[0] <'D'){
           return "TSQ_DAY_" + absDay.toString() + "_3";
        }else if(bytes[0] < 'F'){
           return "TSQ_DAY_" + absDay.toString() + "_4";
        }else if(bytes[0] < 'H' ){
           return "TSQ_DAY_" + absDay.toString() + "_5";
        }else if(bytes[0] < 'K' ){
           return "TSQ_DAY_" + absDay.toString() + "_6";
        }else if(bytes[0] < 'M' ){
           return "TSQ_DAY_" + absDay.toString() + "_7";
        }else if(bytes[0] < 'P' ){
           return "TSQ_DAY_" + absDay.toString() + "_8";
        }else if(bytes[0] < 'S'){
           return "TSQ_DAY_" + absDay.toString() + "_9";
        }else if(bytes[0] < 'V'){
           return "TSQ_DAY_" + absDay.toString() + "_10";
        }else{
           return "TSQ_DAY_" + absDay.toString() + "_11";
        }
   }

    /**
     * Names the day's _X table for the given day index, e.g. day 0 gives TSQ_DAY_0_X.
     */
    public static String findCancelledTableName(Integer day){
         return "TSQ_DAY_" + day.toString() + "_X";
    }

    /**
     * Returns null instead of throwing when the value is null or when the formatted text cannot be
     * parsed back, such as under a locale whose decimal separator is a comma.
     */
    private Double getFormattedValue(Double value,String format){

        try{
            DecimalFormat decimalFormat = new DecimalFormat(format);
            value = Double.valueOf(decimalFormat.format(value));
        }catch(java.lang.NumberFormatException e){
            value = null;
        }catch(Exception e){
            value = null;
        }
        return value;
    }

    /**
     * Concatenates each character code modulo 100 as decimal digits, e.g. IBM gives 73, 66, 77 and
     * so 736677. A .T ending is dropped and 32 appended, a .V ending gives 33, so X.T becomes
     * 8832.
     */
    private Long getHashCode(String ticker){

        char[] arr = ticker.toCharArray();
        StringBuffer buff = new StringBuffer();
        if(ticker.endsWith(".T")){
            int size = arr.length - 2;
           for(int i = 0; i < size; i++){
               buff.append(arr[i]%100);

            }
            buff.append(32);
        }else if(ticker.endsWith(".V")){
            int size = arr.length - 2;
            for(int i = 0; i < size; i++){
                buff.append(arr[i]%100);

            }
            buff.append(33);
        }else{
            for(int i = 0; i < arr.length; i++){
                buff.append(arr[i]%100);
            }
        }
        // More than about 19 digits overflows a long and throws NumberFormatException, e.g. a
        // 10-letter ticker yields 20 digits.
        return Long.parseLong(buff.toString()) ;
    }

}
