/*
 * Once a second, takes and clears all pending requests under the Level2SubscriptionManager class
 * lock and turns each key into a ticker. It asks Level2CPD to subscribe every ticker not yet in
 * the manager's ticker cache, then adds it there. The OTC ticker list used to rewrite pink-sheet
 * tickers is fetched once, when run starts.
 */
package ntp.level2.subs;

import java.util.Collection;

import ntp.level2.collector.Level2CPD;
import ntp.util.StockRetriever;

class Level2SubscriptionsHandler implements Runnable {
	
	private Collection<String> otclist = null;

	public void run() {
		otclist = StockRetriever.getInstance().getTickerList();
		
		String searchString = ".MM2";
		while (true) {
			try {
				
				try {
					Thread.sleep(1000);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				if (Level2SubscriptionManager.isSubscriberMapEmpty() || Level2SubscriptionManager.isTickerMapEmpty()) {
					continue;
				}
				
				Object[] requests = null;
				// Each pass takes all pending requests and clears the map, so each request is
				// handled once; subscribe holds the same lock, so none comes in between.
				synchronized (Level2SubscriptionManager.class) {
					requests = Level2SubscriptionManager.getValues();
					Level2SubscriptionManager.clearSubscriberMap();
				}
				
				if(requests == null){
					continue;
				}
				
				for(int i=0;i< requests.length;i++){
					Object[] userSubs = (Object[])requests[i];
					
					if(userSubs != null){
						for(int j=0;j< userSubs.length;j++){
							Object key = userSubs[j];
							
							// extract ticker from userMap
							String ticker = (String)key;
							// Cuts at the first '.MM2', so 'ABC.MM2' becomes 'ABC'.
							if (ticker.indexOf(searchString) != -1) {
								ticker = ticker.substring(0, ticker.indexOf(searchString));
							}
							
							// map pink sheet tickers to their OTC tier form
							ticker = getMoldedTicker(ticker);
							
							// subscribe only tickers not subscribed yet
							if (!Level2SubscriptionManager.isAlreadySubscribed(ticker) && ticker.length() >= 1 && ! ticker.equals(".TIME")) {
								System.out.println("Subscribing for symbol from streamer : " + ticker);
								if(ticker != null && !(ticker.length() <= 0)){
									Level2CPD.getInstance().subscribeLevel2(ticker);
									Level2SubscriptionManager.addToTickerCache(ticker);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	private String getMoldedTicker(String ticker) {
		
		String PINK_SHEET_SUFFIX = ".PK";
		if (ticker.indexOf(PINK_SHEET_SUFFIX) != -1) {
			System.out.println("Input ticker : " + ticker);
			// Cuts at the last '.PK', so 'XYZ.PK' gives 'XYZ'.
			String strippedPKTicker = ticker.substring(0, ticker
					.lastIndexOf(PINK_SHEET_SUFFIX));

			for (String otcTicker : otclist) {
				try {
					// Entries are read as ticker/tier, and the first whose ticker matches
					// case-insensitively gives 'XYZ/tier'. A matching entry without '/' throws on
					// otcArray[1], which is printed, and the search goes on.
					String[] otcArray = otcTicker.split("/");
					String strippedOTCTicker = otcArray[0];

					if (strippedOTCTicker.equalsIgnoreCase(strippedPKTicker)) {
						String tier = otcArray[1];
						ticker = strippedPKTicker + "/" + tier;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.out.println("Output ticker: " + ticker);
		}
		
		// The input comes back unchanged when it has no '.PK' or no entry matches.
		return ticker;
	}
}
