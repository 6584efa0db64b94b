/*
 * Integer codes for the market-capitalization buckets returned by the scanner's cap calculation; 0
 * is the fallback when no bucket applies.
 */
package ntp.marketScanner.util;

public class Constants {
	// ---------------------------------------------------------------
	// market capitalization constants
	// ---------------------------------------------------------------
	public static final int MARKET_CAP_DEFAULT 			= 0;
	public static final int MARKET_CAP_SMALL 			= 2;
	public static final int MARKET_CAP_MID 				= 3;
	public static final int MARKET_CAP_LARGE 			= 4;
}
