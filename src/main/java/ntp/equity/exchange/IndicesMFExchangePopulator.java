/*
 * Finds an exchange name for each index and mutual-fund ticker by snapping it from the feed, then
 * stores the pairs in the database. The calls must run in order. initializeTickers merges the
 * index and mutual-fund ticker lists into indices. getExchanges snaps them and fills
 * indicesExchangeMap, and updateDatabase writes that map as one batch. Tickers starting with "I:"
 * are treated as indices throughout, and every other ticker as a mutual fund.
 */
package ntp.equity.exchange;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.util.UltraChan;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ntp.indicesmf.util.IndicesMFTickersPopulator;
import ntp.marketScanner.DBManager;
import ntp.util.NTPConstants;

public class IndicesMFExchangePopulator {
	/**
	 * Maps each ticker to its exchange name. getExchanges fills it and updateDatabase reads it.
	 */
	HashMap<String,String> indicesExchangeMap = new HashMap<String,String>();
	Set<String> indices;
	Set<String> mutualFunds;
	

	public IndicesMFExchangePopulator(){
		super();
	}
	
	 public void initializeTickers(){
	 	System.out.println(new Timestamp(System.currentTimeMillis())+" IndicesMFExchangePopulator.initializing tickers");
		System.out.println(new Timestamp(System.currentTimeMillis()) + " Retriving ticker list from UC for indices and mutual fund ");
	 	IndicesMFTickersPopulator.getInstance().initialize();
	 	indices = IndicesMFTickersPopulator.getInstance().getIndicesList();
	 	mutualFunds = IndicesMFTickersPopulator.getInstance().getMutualFundsList();
	 	// After this, indices holds both lists and is the only set getExchanges reads; mutualFunds
	 	// is not used again.
	 	indices.addAll(mutualFunds);
	 	System.out.println(new Timestamp(System.currentTimeMillis())+" indices tickers count is "+indices.size());		
	 }
	public void getExchanges() {
		String exchangeCode = null;
		HashSet<String> resubscribeSet = new HashSet<String>();
		resubscribeSet.addAll(indices);
		// Starts at -1 so the pre-increment in the log numbers the first pass 0, allowing passes 0
		// through 10.
		int resubscribeCount = -1;
		int destRange;
		// One channel serves every batch and pass and is stopped after the last pass.
		UltraChan query = new UltraChan(NTPConstants.IP,NTPConstants.PORT, "indiExch", "indiExch", false);
		query.Start();
		// Repeats until no snap in a pass returns an I/O error status, at most 10 passes after the
		// first. Dead tickers are logged and dropped.
		do {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " resubscribe count -  "+ (++resubscribeCount) +" ticker count "+resubscribeSet.size());
			System.out.println(new Timestamp(System.currentTimeMillis())+ " Starting to get snap data of indices tickers to retrive respective exchanges");
			System.out.println(new Timestamp(System.currentTimeMillis())+ " UC IP: "+ NTPConstants.IP+" UC Port: "+NTPConstants.PORT);
			QuoddMsg[] tickerSnaps = null;
			// Copying and then clearing lets the set gather only this pass's I/O failures.
			String tickers[] = resubscribeSet.toArray(new String[] {});
			resubscribeSet.clear();
			int tickCount = tickers.length;
			// snap the tickers in batches of 1000
			for (int index = 0; index < tickCount; index += 1000) {
				// For 2500 tickers the batches are 0 to 999, 1000 to 1999 and 2000 to 2499.
				destRange=Math.min(index + 1000, tickCount);			
				tickerSnaps = query.SyncMultiSnap(Arrays.copyOfRange(tickers, index, destRange), new Object());
				for (int j = 0; j < tickerSnaps.length; j++) {
					char mt = tickerSnaps[j].mt();
					if (tickerSnaps[j] instanceof Image) {
						Image image = (Image) tickerSnaps[j];
						String ticker = image.tkr();
						// Keeps the text before the first double quote. A name without one is kept
						// whole, as in the Status branch below.
						if (ticker.indexOf("\"") >= 0)
							ticker = ticker.substring(0,ticker.indexOf("\""));
						// An index takes its name from the snap's protocol: protocol 46 gives
						// "INDEX S&P" and an unlisted one gives "N.A". Any other ticker gets the
						// mutual-fund name through the fixed code 70. A ticker seen again
						// overwrites its earlier entry.
						if(ticker.startsWith("I:")){
							exchangeCode = getExchangeCode(image.protocol());
							indicesExchangeMap.put(ticker,exchangeCode);
						}
						else{
							exchangeCode = getExchangeCode(70);
							indicesExchangeMap.put(ticker,exchangeCode);
						}						
					} else if (mt == 'x') {
						String tkr=null;
						Status sts = (Status) tickerSnaps[j];
						try{
							// With no double quote, indexOf returns -1 and substring throws, so
							// the catch keeps the whole name.
							tkr = sts.tkr().substring(0,sts.tkr().indexOf("\""));
						}
						catch(StringIndexOutOfBoundsException e){
							tkr = sts.tkr();
						}
						// Only I/O failures go into the next pass; other statuses drop the ticker.
						if (sts.IsIOException()) {
							resubscribeSet.add(tkr);
						} else {
							System.out.println(new Timestamp(System.currentTimeMillis())+ " Dead ticker "+ tkr);
						}
					}					
					else {
						System.out.println(" doesn't gets the image");
					}
				}
				tickerSnaps = null;
				System.out.println(new Timestamp(System.currentTimeMillis())+ " Done with 1000 tickers");
			}
		} while (resubscribeSet.size() > 0 && resubscribeCount < 10);
		
		query.Stop();
		System.out.println(new Timestamp(System.currentTimeMillis())+ " Image Loading done for indices tickers "+indicesExchangeMap.size());		
	}
	
	public int updateDatabase()throws Exception{
		System.out.println(new Timestamp(System.currentTimeMillis())+ " IndicesMFExchangePopulator Database updation started");
		Connection con = DBManager.getConnection();
		String tick;
				
		String databaseQuery ="{ call DATA_FEEDS_PKG.INSERT_EXCHANGE(?,?,?) }";
				
		CallableStatement cs = con.prepareCall(databaseQuery);
		Set<String> keys = indicesExchangeMap.keySet();
		for(Iterator<String> itr=keys.iterator();itr.hasNext();){
			tick = itr.next();		
			cs.setString(1,tick );
			cs.setString(2,indicesExchangeMap.get(tick));
			// The type column uses the same "I:" prefix test as getExchanges, giving "I" for
			// indices and "M" for everything else.
			if(tick.startsWith("I:")){
				cs.setString(3,"I");
			}
			else{
				cs.setString(3,"M");
			}
			cs.addBatch();
		}
		
		// The returned count is the length of the batch result array, one element per map entry.
		// The connection is released through DBManager.
		int[] response = cs.executeBatch();
		
		System.out.println(new Timestamp(System.currentTimeMillis())+ " Records Processed : "+response.length);
		DBManager.closeConnection();
		con =null;
		System.out.println(new Timestamp(System.currentTimeMillis())+ " IndicesMFExchangePolulator Database updation is complete");
		
		return response.length;
	}
	
	/**
	 * Maps a protocol number to an exchange name. Any protocol not listed, including an index
	 * protocol outside the cases, gives "N.A".
	 */
	private String getExchangeCode(int protocol){
		switch(protocol){
		case 39:
			return "NASDAQ Index";
		case 40:
			return "INDEX NASDAQ (GIDS)";
		case 41:
			return "INDEX NYSE GIF";
		case 42:
			return "INDEX CBOE";
		case 46:
			return "INDEX S&P";
		case 47:
			return "INDEX Dow Jones";
		case 50:
			return "INDEX OPRA";
		case 70://MF
			return "NASDAQ Mutual Funds";
		}
		return "N.A";
	}
}
