/*
 * Entry point that runs the financials feed forever on one background thread: each pass calls
 * getFinancialsData, then sleeps for the TIMEOUT property in milliseconds before repeating.
 */
package ntp.marketScanner;

import java.sql.Timestamp;
import java.util.Date;

import ntp.util.CPDProperty;

public class MarketDataController {

	private static CPDProperty property = CPDProperty.getInstance();
	
	public static void main(String[] args) {
	
		final FinancialsDataFeed dataFeed = new FinancialsDataFeed();
		Thread thread = new Thread(new Runnable(){
			public void run() {
				int timeout = 3000000;
				// With TIMEOUT unset the sleep stays 3000000 ms; an unparseable value falls back
				// to 300000 ms instead.
				String strTimeout = property.getProperty("TIMEOUT");
				if(strTimeout != null){
					try{
						timeout = Integer.parseInt(strTimeout);
					} catch (NumberFormatException nfe){
						timeout = 300000;
					}
				}
				while(true){
					dataFeed.getFinancialsData();
					try {
						System.out.println("["+(new Timestamp(new Date().getTime()))+"] Sleeping for 5 min");
						Thread.sleep(timeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		thread.start();
	}
}
