/*
 * Snapshots every ticker listed on the configured exchanges and pushes each returned Image into
 * the MarketScannerController cache. The constructor reads a comma-separated EXCHANGES property,
 * falling back to BBO when it is absent. getFinancialsData starts one Snap query, walks each
 * exchange's ticker table, and requests snapshots in batches of 1000, then the leftover partial
 * batch. Once all exchanges are done it stops the query, logs the totals and resets the shared
 * CounterUtility count.
 */
package ntp.marketScanner;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import ntp.marketScanner.controller.MarketScannerController;
import ntp.marketScanner.util.CounterUtility;
import ntp.snap.Snap;
import ntp.util.CPDProperty;

public class FinancialsDataFeed {
	private CPDProperty property = CPDProperty.getInstance();
	private String exchanges = "BBO";
	private CounterUtility counter = CounterUtility.getInstance();
	public FinancialsDataFeed(){
		exchanges = property.getProperty("EXCHANGES");
		if(exchanges == null ){
			exchanges = "BBO";
		}
	}
	
	public void getFinancialsData(){
		Image image = null;
		Object obj ;							 	
		Snap query;									
		QuoddMsg [] tickerSnaps;						
		boolean isSync = true;
		char qry = 'E';
		BlobTable table; 
		String tickers[];
		ArrayList<String> tickerList;
		int count, k, index, j, rowCount;
		int tickercount = 0;
		try{
			String [] exchangeList = exchanges.split(",");
			query = new Snap(null, false, false, isSync, false, qry);
			query.Start();
			if (isSync) {
				query.WaitSync(); 
			}
			for(k=0;k<exchangeList.length;k++){
				String exchange = exchangeList[k];
				table = query.SyncGetExchTickers(exchange,new Object());
				rowCount = table.nRow();
				
				// Snap tickers and update the cache in batches of 1000
				System.out.println("[" + (new Timestamp(new Date().getTime())) + "] getting exchange tickers from "+exchange+" having rowCount "+rowCount);
				String ticker;
				// Reused for every batch; index counts filled slots and returns to 0 after each
				// full batch, so only the first index entries are ever read.
				tickers = new String[1000];
				tickerSnaps = null;
				index = 0;
				// Column 0 holds the ticker; a null cell is logged and takes no slot.
				for(count=0; count<rowCount; count++){
					ticker = table.GetCell(count, 0);
					if(ticker!=null){
						tickers[index] = ticker;
						index++;
						// Example: 2500 tickers give two snaps of 1000 and a final snap of 500.
						if(index==1000){
							obj = new Object();
							tickerSnaps = query.WaitMultiSnap(tickers, obj, 2*60*1000);
							for(j=0;j<tickerSnaps.length;j++){
								QuoddMsg msg = tickerSnaps[j];
								// Only Image replies reach the cache and tickercount; other
								// non-null replies are logged with their ticker and message type.
								if(msg instanceof Image ){
									image = (Image) msg;
									tickercount++;
									try {
										MarketScannerController.getInstance().updateCache(image);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								else {
									if(msg != null)
										System.out.println("[" + (new Timestamp(new Date().getTime())) + "] Did not get image for "+msg.tkr()+" where msg type was: "+msg.mt());
								}
								image = null;
							}
							index=0;
							tickerSnaps = null;
							System.out.println("[" + (new Timestamp(new Date().getTime())) + "] Done with 1000 tickers");
						}
					}
					else{
						System.out.println("[" + (new Timestamp(new Date().getTime())) + "] Got null as a Ticker from Pats API");
					}
				}
				// Snap the remaining tickers of the last, partial batch
				obj = new Object();
				tickerList = new ArrayList<String>();
				// If the ticker count is a multiple of 1000, index is 0 here and an empty array is
				// still snapped.
				for(j=0; j<index; j++){
					if(tickers[j] != null && tickers[j].trim().length() >= 1){
						tickerList.add(tickers[j]);
					}
					else break;
					
				}
				tickerSnaps = query.WaitMultiSnap(tickerList.toArray(new String[tickerList.size()]), obj, 1*60*1000);
				for(j=0;j<tickerSnaps.length;j++){
					if(tickerSnaps[j] instanceof Image ){
						image = (Image) tickerSnaps[j];
						tickercount++;
						try {
							MarketScannerController.getInstance().updateCache(image);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						// Here non-Image replies are logged only when the entry or its ticker is
						// null.
						if(tickerSnaps[j] == null || tickerSnaps[j].tkr() == null){
							System.out.println("[" + (new Timestamp(new Date().getTime())) + "] Got null image");
						}
					}
					image = null;
				}
			}
			query.Stop();
			System.out.println("[" + (new Timestamp(new Date().getTime())) + "] Exiting getFinancialsData. Got images for : "+(tickercount)+" tickers.");
			System.out.println("[" + (new Timestamp(new Date().getTime())) + "] No data for "+counter.getCounter()+" tickers.");
			counter.setCounter(0);
		}catch(Exception e){
			e.printStackTrace();
			// An exception skips the remaining exchanges and the Stop call, but the counter is
			// still reset.
			counter.setCounter(0);
		}
		
	}
}
