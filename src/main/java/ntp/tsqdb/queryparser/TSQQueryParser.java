package ntp.tsqdb.queryparser;

import com.rentaro.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import com.rentaro.messagequeue.MessageQueue;
import ntp.tsqdb.bean.TSQBean;
import ntp.tsqdb.helper.TSQMessageBatcher;
import ntp.util.CPDProperty;

/**
 * This class starts batcher threads for the daily tables to insert the data.
 *
 */
public class TSQQueryParser implements Runnable {
    
    /**
     * It has the list tables for the subscribed tickers.
     */
    private static ArrayList DAILY_TABLES = new ArrayList();

    /**
     * It has all the subscribed records came in last message.
     */
    private MessageQueue messageQueue = null;
    
    private HashMap batchMap = new HashMap();
    
    private Thread[] batcherThreads;
    
    private boolean doRun = true;
    
    private TSQMessageBatcher cancelledMessageBatcher;

    /**
     * instance variable It specifies which channel it receives tick from.
     */
    private int channelId = 0;
    
    /**
      * Get the messageQueue
      *
      * @return  message queue
      */
	public MessageQueue getMessageQueue() {
		return messageQueue;
	}
	/**
	 * Set the messageQueue
	 * 
	 * @param messageQueue
	 */
	public void setMessageQueue(MessageQueue messageQueue) {
		this.messageQueue = messageQueue;
	}

    /**
     * This constructor accepts channel Id.
     *
     * @param  channelId  channel id
     */
	public TSQQueryParser(int channelId) {
	    this.channelId = channelId;
	}
	
	/**
	 * Sets up the tables for the subscribed range, starts the
	 * batcher threads and distributes the records from the messageQueue. 
	 * This runs as a thread. 
	 */
	public void run() {
		// initializeTables method sets the tablenames for subscribed range.
		initializeTables();
		// invokeBatcherThreads method invokes threads for each table. 
		// According to the range, only that many threads will be spawned.
		invokeBatcherThreads();
		
		// distributeRecords method distributes the records to each thread.
		distributeRecords();
	}

	/**
	 * It invokes the batcher threads for each table.
	 */
	private void invokeBatcherThreads() {
	    int batcherCount = DAILY_TABLES.size();
	    // One slot more than the table count, because the cancelled message batcher takes the last
	    // index, batcherCount.
	    batcherThreads = new Thread[batcherCount+1];
	    Logger.log("No of batcher threads: "+ batcherCount + "");
	    for (int i=0; i<batcherCount; ++i){
	        TSQMessageBatcher batcher = new TSQMessageBatcher();
	        String dailyTableName = (String) DAILY_TABLES.get(i);
	        batcher.setTableName(dailyTableName);
	        batcher.setId(dailyTableName);
	        // The key must be the same string that findTableName returns for a ticker, or
	        // distributeRecords will not find this batcher.
	        batchMap.put(dailyTableName, batcher);
	        batcherThreads[i] = new Thread(batcher, dailyTableName);
	        batcherThreads[i].start();
	        Logger.log("Batcher( " + dailyTableName + " ) thread no. " + i + " started");
	    }
        //now create the thread for cancelled message batcher
	    cancelledMessageBatcher = new TSQMessageBatcher();
	    
	    // All cancelled trades go to this single batcher, whatever their ticker's table is.
	    String tableName = TSQMessageBatcher.findCancelledTableName(TSQMessageBatcher.DAY_0); 
	    cancelledMessageBatcher.setTableName(tableName);
	    cancelledMessageBatcher.setId(tableName);
	    cancelledMessageBatcher.setIsCancelledTrade(true);
	    batcherThreads[batcherCount] = new Thread(cancelledMessageBatcher, tableName);
	    batcherThreads[batcherCount].start();
	}
	
	/**
	 * Fills DAILY_TABLES with the table names between the tables of the
	 * configured from and to ticker limits. A table name of length 11 has
	 * a one digit number, otherwise a two digit one.
	 */
	private void initializeTables() {
		String tableNameInitials = "TSQ_DAY_0_";
		String start = CPDProperty.getInstance().getProperty(
				"TSQDB_SUB_TICKER_FROM_LIMIT");
		String end = CPDProperty.getInstance().getProperty(
				"TSQDB_SUB_TICKER_TO_LIMIT");
		String startTable = TSQMessageBatcher.findTableName(start, TSQMessageBatcher.DAY_0);
		int startPos;
		// The number is read from the end of the name, for example "TSQ_DAY_0_7" (length 11) gives
		// 7 and "TSQ_DAY_0_12" gives 12.
		if (startTable.length() == 11) {
			startPos = Integer.valueOf(startTable
					.substring((startTable.length() - 1))).intValue();
		} else {
			startPos = Integer.valueOf(startTable
					.substring((startTable.length() - 2))).intValue();
		}
		String endTable = TSQMessageBatcher.findTableName(end, TSQMessageBatcher.DAY_0);
		int endPos;
		if (endTable.length() == 11) {
			endPos = Integer
					.valueOf(endTable.substring((endTable.length() - 1)))
					.intValue();
		} else {
			endPos = Integer
					.valueOf(endTable.substring((endTable.length() - 2)))
					.intValue();
		}
		// Both limits are included, so tables 3 to 5 give three names. If endPos is below
		// startPos, no daily table is added and only the cancelled batcher is started.
		int counter = startPos;
		while (counter <= endPos) {
			DAILY_TABLES.add(tableNameInitials + (counter++));
		}
	}
	
	/**
	 * Takes the records from the messageQueue and passes each one
	 * to the batcher of the table for its ticker. Cancelled trades
	 * go to the cancelled message batcher.
	 */
	private void distributeRecords() {
        long eachruntime = System.currentTimeMillis();
		while (doRun) {
            // This is logged on every pass while the queue holds more than 10000 records.
            if (messageQueue.getSize() > 10000) {
                Logger.log("Subs data size over 10000 -- " + messageQueue.getSize());
            }
            // The queue size is logged at most once every 20 seconds.
            if ((System.currentTimeMillis() - eachruntime) > 20*1000) {
                try {
                    Logger.log("Input Queue Size length  for TSQMessageWriter "+ messageQueue.getSize());
                    eachruntime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            try {
                Object items[] = messageQueue.removeAll();
                for (int i=0; i<items.length; i++) {
                    TSQBean bean = (TSQBean)items[i];
                    if (bean == null) {
                        Logger.log("Got null bean in batcher");
                        continue;
                    }
                    String ticker = bean.getTicker();
                    TSQMessageBatcher batcher;
                    // The indicator is checked for null first, so beans without one are treated as
                    // normal trades.
                    if (bean.getTradeCancelIndicator() != null && 
                            bean.getTradeCancelIndicator().equals(TSQBean.CANCELLED_TRADE)) {
                        cancelledMessageBatcher.add(bean);
                    } else {
	                    // A ticker's table must lie inside the subscribed range, because only
	                    // those tables have a batcher in batchMap.
	                    batcher = (TSQMessageBatcher) batchMap.get(TSQMessageBatcher.findTableName(ticker, TSQMessageBatcher.DAY_0));
	                    batcher.add(bean);
                    }
                }
            } catch (Exception e) {
                Logger.log("Problem while distributing records ", e);
                e.printStackTrace();
            }
		}
	}
}
