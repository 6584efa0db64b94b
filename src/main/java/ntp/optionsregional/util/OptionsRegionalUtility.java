/*
 * Converts tickers between two decimal forms and keeps any regional suffix, which starts at the
 * last slash.
 */
package ntp.optionsregional.util;

public class OptionsRegionalUtility {
	
	/**
	 * Pads a one-digit decimal part with a zero: ABC.5/X splits into ABC.5 and /X, and returns
	 * ABC.50/X. A null ticker is caught and yields the string null.
	 */
	public static String getUCFormattedTicker(String ticker) {
		String tickerRegionalPart = "";
		try {
			int slashindex = ticker.lastIndexOf('/');
			if(slashindex!=-1) {
				tickerRegionalPart = ticker.substring(slashindex);
				ticker = ticker.substring(0, slashindex);
			}
			
			int precisionIndex = ticker.indexOf('.');
			if(precisionIndex!=-1) {
				String precision = ticker.substring(precisionIndex+1);
				if(precision.length()==1)
					ticker = ticker+"0";
			}
		}
		catch (Exception e) {
			System.out.println(("getUCFormattedTicker" + e.getMessage()) + " for ticker: " + ticker);
		}
		
		return ticker + tickerRegionalPart;
	}
	
	
	

	/**
	 * Drops one trailing zero before the slash: ABC.50/X gives ABC.5/X, and ABC.500/X gives
	 * ABC.50/X. Without a slash, substring(-1) throws and the ticker is returned unchanged.
	 */
	public static String getEQPlusFormattedTicker(String ticker) {
		try {
				String tickerRegionalPart = ticker.substring(ticker.lastIndexOf("/"));
				ticker = ticker.substring(0, ticker.lastIndexOf("/"));
				if(ticker.endsWith("00")) {
					ticker = ticker.substring(0, ticker.length()-1);
				} else if(ticker.endsWith("0")) {
					ticker = ticker.substring(0, ticker.length()-1);
				}
				ticker = ticker+tickerRegionalPart;
	
		} catch (Exception e) {
			System.out.println(("getEQPlusFormattedTicker" + e.getMessage()) + " for ticker: " + ticker);
		}
		return ticker;
	}

	public static void main(String[] args) {
		
	}
}
