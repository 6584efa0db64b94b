/*
 * Loads the futures roots from the quote feed, then each root's contract chain, and hands each
 * valid contract to FuturesUtility's base-symbol and description maps. retrieveTickers starts an
 * UltraChan connection, asks for the root table, passes it with the same connection to
 * parseBlobTable, and stops the connection after parsing. parseBlobTable calls storeTickerMapping
 * once per root not yet in seenRoots, and that method filters the chain rows through
 * isTickerValid. seenRoots lives on the singleton and no shown code clears it, so a root handled
 * by an earlier call is skipped by later ones.
 */
package ntp.futures.util;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.util.UltraChan;

import com.vallatro.bean.StockOptionBean;

import java.sql.Timestamp;
import java.util.HashSet;

import ntp.util.NTPConstants;

public class FuturesTickersRetriever {

	/**
	 * Column indexes into the feed's reply tables: column 0 holds the ticker, column 1 the
	 * description, which is read only from chain tables.
	 */
	private static final int TICKER_POS = 0;	
	private static final int DESCRIPTION_POS = 1;
	
	private static volatile FuturesTickersRetriever instance = new FuturesTickersRetriever();
	
	private HashSet<String> seenRoots = new HashSet<String>();
	/**
	 * These are the twelve letters isTickerValid accepts as the contract month code.
	 */
	private HashSet<Character> monthMappedChar = null;
	
	private FuturesTickersRetriever(){
		monthMappedChar = new HashSet<Character>();
		monthMappedChar.add('F');
		monthMappedChar.add('G');
		monthMappedChar.add('H');
		monthMappedChar.add('J');
		monthMappedChar.add('K');
		monthMappedChar.add('M');
		monthMappedChar.add('N');
		monthMappedChar.add('Q');
		monthMappedChar.add('U');
		monthMappedChar.add('V');
		monthMappedChar.add('X');
		monthMappedChar.add('Z');
	}
	
	public static FuturesTickersRetriever getInstance() {
		return instance;
	}
	
	public void retrieveTickers(String tkrs[], boolean bMsgLog, boolean bByteLog, boolean sync, boolean bAll, char qry) {
		
		UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT, "futureTick", "futureTick", false);
        query.Start();
        // It starts at -1 because the log line pre-increments it, so the first request logs count
        // 0.
        int resubscribeCount = -1;
        
        BlobTable table = null;
        // The request is repeated for as long as the reply is an empty table, and a null reply
        // ends the loop at once.
        do{
        	System.out.println(new Timestamp(System.currentTimeMillis()) + " Request sent to UC - query.SyncGetAllFutures() -  resubscribe  count - " + ++resubscribeCount);
        	table = query.SyncGetAllFutures(new Object());	
        }while((table != null) && (table.len() == 0));
        
        // no table (e.g. no reply): no roots to load
        if (table != null)
        	parseBlobTable(table, query);
        
        query.Stop();
}
	
	private void parseBlobTable(BlobTable blobTable, UltraChan query) {

		int rowCount = blobTable.nRow();
        
        String ticker;
		int count;
		int tickCount = 0;
		for(count=0; count< rowCount; count ++) {
			ticker = blobTable.GetCell(count, TICKER_POS);
			if(!seenRoots.contains(ticker)) {
				System.out.println(++tickCount + ") Ticker: " +ticker);
				storeTickerMapping(ticker, query);
				
				seenRoots.add(ticker);
			}
		}
	
	}

	private void storeTickerMapping(String underlyingTicker, UltraChan query) {
		int resubscribeCount = -1;
		BlobTable blobTable = null;
		
		do{
        	System.out.println(new Timestamp(System.currentTimeMillis()) + " Request sent to UC - query.SyncGetFuturesChain() " + underlyingTicker +
        			" -  resubscribe  count - " + ++resubscribeCount);
        	blobTable = query.SyncGetFuturesChain(underlyingTicker, new Object());
        }while((blobTable != null) && (blobTable.len() == 0));
		// no chain for this root (e.g. no reply): the other roots still load
		if (blobTable == null)
			return;
		
		int rowCount = blobTable.nRow();
		int count;
		for(count=0; count< rowCount; count ++) {
			String ticker = blobTable.GetCell(count, TICKER_POS);
			String desc = blobTable.GetCell(count, DESCRIPTION_POS);
		
			// Chain rows of a longer root that shares the prefix are dropped here. For example,
			// under root "ES" the ticker "/ESMZ5" leaves suffix "MZ5", whose "Z5" is not a number.
			if(!isTickerValid(underlyingTicker, ticker))
				continue;

			StockOptionBean sob = new StockOptionBean();
			sob.setTicker(ticker);
			sob.setUnderlyingStockTicker(underlyingTicker);
			sob.setExchange("N/A");
			sob.setSecurityDesc(desc);
			
			// Both stores replace an earlier bean that has the same ticker or the same full
			// description.
			FuturesUtility.getInstance().storeMappingByBaseSymbol(sob, underlyingTicker, ticker);
			FuturesUtility.getInstance().storeMappingByDescription(sob, desc);
		}
	}

	// a valid contract is "/" + root, a month code and a numeric year
	public boolean isTickerValid(String underlyingTicker, String ticker) {
		// Example for root "ES": "/ESZ5" and "/ESZ25" pass. "/ESZ" fails because it has no year.
		// "/ESZ255" fails because its suffix is over three characters, "/ES" because it has none.
		// "/ESA5" fails because A is not a month code.
		String baseTicker = "/" + underlyingTicker;
		if(ticker.startsWith(baseTicker)) {
			
			String suffix = ticker.substring(baseTicker.length());
			if(suffix.length() > 3 || suffix.length() == 0) {
				return false;
			} else {
			
				char c = suffix.charAt(0);
				
				if(monthMappedChar.contains(c)){
					try {
						// Only the characters after the month letter are parsed, and the
						// NumberFormatException from an empty or non-numeric rest returns false.
						Integer.parseInt(suffix.substring(1));
						return true;
					}catch(Exception e) {
						return false;
					}
				} else {
					return false;
				}
			}
			
		}
		return false;
	}
}
