/*
 * Classifies ticker strings by their trailing suffix and converts between the long Canadian form
 * (".CA/TO", ".CA/TV") and the short form (".T", ".V"). Every check is a plain endsWith or indexOf
 * test on the raw string. A null ticker therefore throws NullPointerException, and matching is
 * case-sensitive except where lowercase forms are listed. formatTicker and
 * getCanadianEQFormattedTicker produce the short form, getCanadianTickerFormat goes the other way,
 * and isQuoteValid combines the pink-sheet and short-Canadian checks.
 */
package ntp.equity.helper;

import QuoddFeed.msg.QuoddMsg;

public class NTPTickerValidator {
	
	public static final String TORONTO_TSX_IDENTIFIER = ".CA/TO";
	public static final String VENTURE_TSX_IDENTIFIER = ".CA/TV";
	public static final String TORONTO_TSX_SUFFIX = ".T";
	public static final String VENTURE_TSX_SUFFIX = ".V";

	/**
	 * Matches only "/QX", "/QB", "/GM", "/PK" or ".PK". It is isPinkSheet without the "/BB" and
	 * "/OB" endings that isOTCTicker checks.
	 */
	public static boolean isTSQDBPinkSheet(String ticker)
	{
		if (ticker.endsWith("/QX") || ticker.endsWith("/QB") || ticker.endsWith("/GM") || ticker.endsWith("/PK") || ticker.endsWith(".PK"))
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isPinkSheet(String ticker)
	{
		if (ticker.endsWith("/BB") || ticker.endsWith("/OB") || ticker.endsWith("/QX") || ticker.endsWith("/QB") || ticker.endsWith("/GM") || ticker.endsWith("/PK") || ticker.endsWith(".PK"))
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isFinraTicker(String ticker)
	{
		
		// Upper- and lowercase forms are listed separately, so "XYZ/d2" matches but "XYZ/D3" does
		// not.
		if (ticker.endsWith("/D") || ticker.endsWith("/D1") || ticker.endsWith("/D2") || ticker.endsWith("/d") || ticker.endsWith("/d1") || ticker.endsWith("/d2"))
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isOTCTicker(String ticker)
	{
		
		if (ticker.endsWith("/OB") || ticker.endsWith("/BB"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * A Canadian ticker has its long identifier swapped for the short suffix, so "AGI.a.CA/TO"
	 * becomes "AGI.a.T". Any other ticker loses everything from its last '/', so "IBM/N" becomes
	 * "IBM". A ticker with no '/', or whose only '/' is at index 0, comes back unchanged.
	 */
	public String formatTicker(String ticker, String fieldName, QuoddMsg quoddMsg)
	{ 
		if (isCanadianStock(ticker)) 
		{ 		
			if (ticker.indexOf(TORONTO_TSX_IDENTIFIER) != -1) 
			{ 
				ticker = ticker.replace(TORONTO_TSX_IDENTIFIER, TORONTO_TSX_SUFFIX); 
			} 
			else 
			{ 
				ticker = ticker.replace(VENTURE_TSX_IDENTIFIER, VENTURE_TSX_SUFFIX); 
			}			 
		}
		else if(ticker.lastIndexOf('/') > 0) 
		{	
			ticker = ticker.substring(0, ticker.lastIndexOf('/'));			
		} 		
		
		return ticker; 
     } 
	
	public static boolean isCanadianStock(String ticker) 
	{ 
		
		
			if ((ticker.indexOf(TORONTO_TSX_IDENTIFIER) != -1) || (ticker.indexOf(VENTURE_TSX_IDENTIFIER) != -1)) 
			{ 
				return true; 
			}  
			return false; 
		 } 

	public boolean isCanadianTicker(String ticker)
	{
		if (ticker.endsWith(TORONTO_TSX_SUFFIX) || ticker.endsWith(VENTURE_TSX_SUFFIX))
		{
		  return true;
		}
		 
		return false;
	}
	public static void main(String[] args){
		NTPTickerValidator validator=new NTPTickerValidator();
		validator.formatTicker("AGI.a.CA/TO", "Image", null);
	}
	
	public boolean isQuoteValid(String ticker)
	{
		if (isPinkSheet(ticker) || isCanadianTicker(ticker))
		{
		  return true;
		}
		 
		return false;
	}
	/**
	 * Returns true only when none of the listed characters occur. Letters, digits, '.', '-', '/'
	 * and spaces all pass, so "DFS-B/N" is accepted.
	 */
	public static boolean validationSucceeded(String ticker){

		if (ticker.indexOf('@') == -1 &&
				ticker.indexOf('~') == -1 &&
				ticker.indexOf('`') == -1 &&
				ticker.indexOf('!') == -1 &&
				ticker.indexOf('#') == -1 &&
				ticker.indexOf('$') == -1 &&
				ticker.indexOf('%') == -1 &&
				ticker.indexOf('^') == -1 &&
				ticker.indexOf('&') == -1 &&
				ticker.indexOf('*') == -1 &&
				ticker.indexOf('(') == -1 &&
				ticker.indexOf(')') == -1 &&
				ticker.indexOf('_') == -1 &&
				ticker.indexOf('=') == -1 &&
				ticker.indexOf('+') == -1 &&
				ticker.indexOf('{') == -1 &&
				ticker.indexOf('}') == -1 &&
				ticker.indexOf('[') == -1 &&
				ticker.indexOf(']') == -1 &&
				ticker.indexOf('|') == -1 &&
				ticker.indexOf('?') == -1 &&
				ticker.indexOf('>') == -1 &&
				ticker.indexOf('<') == -1 &&
				ticker.indexOf(',') == -1 &&
				ticker.indexOf('"') == -1 &&
				ticker.indexOf('\'') == -1 
			)
		{
					return true;
		}

		return false;
	}
	
	public static String  getCanadianTickerFormat(String ticker)
	{
		// For example, "ABC.T" becomes "ABC.CA/TO"; a ticker ending in neither suffix is returned
		// as given.
		if(ticker.endsWith(TORONTO_TSX_SUFFIX)){
			ticker = ticker.replace(TORONTO_TSX_SUFFIX,TORONTO_TSX_IDENTIFIER);
		}else if(ticker.endsWith(VENTURE_TSX_SUFFIX)){
			ticker = ticker.replace(VENTURE_TSX_SUFFIX,VENTURE_TSX_IDENTIFIER);
		}
		return ticker;
	}
	
	public static String getCanadianEQFormattedTicker(String ticker){
		// Unlike formatTicker, this makes no Canadian check first. A ticker with neither
		// identifier falls into the Venture branch, where replace finds nothing and returns it
		// unchanged.
		if (ticker.indexOf(TORONTO_TSX_IDENTIFIER) != -1) {
			ticker = ticker.replace(TORONTO_TSX_IDENTIFIER, TORONTO_TSX_SUFFIX);
		} else {
			ticker = ticker.replace(VENTURE_TSX_IDENTIFIER, VENTURE_TSX_SUFFIX);
		}
		return ticker;
	}

}
