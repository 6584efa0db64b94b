/*
 * Fetches a snapshot Image for each ticker in a set through an UltraChan connection and returns
 * the images keyed by ticker. Tickers are requested in slices of 1000. Tickers whose reply is a
 * Status flagged as an IOException are retried in further passes, and other Status replies are
 * logged as dead.
 */
package ntp.util;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.util.UltraChan;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UCSnap {

	//get the UCImage by SyncMultiSnap
	public static HashMap<String,Image> getUCImages(HashSet<String> tickerSet) {

		UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT, "UCImage", "UCImage", false);		
		query.Start();	

		HashMap<String,Image> imageMap = new HashMap<>();
		HashSet<String> resubscribeSet=new HashSet<>();
		resubscribeSet.addAll(tickerSet);
		// Starts at -1 because it is incremented as each pass begins, so passes are numbered 0 to
		// 3: the loop condition allows the first pass plus up to three retries.
		int resubscribeCount=-1;
		do {
			System.out.println(new Timestamp(System.currentTimeMillis())+" resubscribe count -  "+(++resubscribeCount)+" ticker count "+resubscribeSet.size());
			
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Starting to get snap data of all tickers from " + NTPConstants.IP + ":" + NTPConstants.PORT + " using SyncMultiSnap()");
			QuoddMsg[] tickerSnaps=null;
			String[]  tickers=resubscribeSet.toArray(new String[0]);
			// Cleared after copying, so it collects only the tickers that fail in this pass.
			resubscribeSet.clear();
			int tickCount=tickers.length;			
			for(int index=0;index<tickCount;index=index+1000 ) {
				// For example, 2500 tickers are sent as the ranges 0-1000, 1000-2000 and
				// 2000-2500.
				int destRange=Math.min(index+1000,tickCount);
				tickerSnaps = query.SyncMultiSnap(Arrays.copyOfRange(tickers, index, destRange), new Object());

				for(int j=0;j<tickerSnaps.length;j++) {
					char mt=tickerSnaps[j].mt();
					if(tickerSnaps[j] instanceof Image){
						Image image = (Image)tickerSnaps[j];
						String ticker=image.tkr();
						//strip the "\"" and anything after it that some tickers carry
						if(ticker.indexOf("\"")!=-1)
							ticker=ticker.substring(0,ticker.indexOf("\""));
						imageMap.put(ticker, image);
					}else if(mt=='x') {
						String tkr = null;
						Status sts=(Status)tickerSnaps[j];
						try {
							// When the ticker has no double-quote character, indexOf returns -1
							// and substring throws; the catch below then uses the full ticker.
							tkr =sts.tkr().substring(0, sts.tkr().indexOf("\""));
						}catch(StringIndexOutOfBoundsException e){
							//no "\"" in the ticker: use it as is
							tkr=sts.tkr();
						}
						if(sts.IsIOException())
							resubscribeSet.add(tkr);
						else
							System.out.println(new Timestamp(System.currentTimeMillis())+" Dead ticker "+tkr);

					}else {
						System.out.println(" doesn't gets the image");
					}		
				}
				tickerSnaps=null;
			}
		}while(resubscribeSet.size()>0 && resubscribeCount<=2);
		System.out.println(new Timestamp(System.currentTimeMillis())+" Done with fetching images from UC");
		query.Stop();	
		return imageMap;
	}

}
