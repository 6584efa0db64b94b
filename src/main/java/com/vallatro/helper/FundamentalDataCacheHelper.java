package com.vallatro.helper;

import com.rentaro.util.Logger;

import java.text.DecimalFormat;

/**
 * Helper Class to contain some of the reusable Methods.
 */
public class FundamentalDataCacheHelper {

	/**
	 * Default Value.
	 */
	public static final String DEFAULT_VALUE = "N/A";

	/**
	 * DecimalFormat NUMBER_PATTERN_PRICE.
	 */
	private static final String NUMBER_PATTERN_PRICE = "#,###,##0.00";

	/**
	 * Common utility to check the data availability for the specified data.
	 * 
	 * @param inString
	 *            the string containing the data
	 * @return return boolean based on the output string.
	 */
	public static boolean isValid(String inString) {
		// Null, empty and whitespace-only strings all count as invalid. For example, "  " returns
		// false.
		if (inString != null) {
			if (inString.trim().length() == 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns a string representation of the given price.
	 * 
	 * @param inPrice
	 *            the price of a stock.
	 * @return a string representation of the price.
	 */
	public static String formatPrice(String inPrice) {
		// Adds grouping and always shows two decimals, using the default locale's symbols. For
		// example, "1234.5" becomes "1,234.50".
		DecimalFormat df = new DecimalFormat(NUMBER_PATTERN_PRICE);
		double inDouble = 0.0;
		// Null gives an empty string here, whereas formatDoubleWithComma gives DEFAULT_VALUE for
		// null.
		if (inPrice == null) {
			return ""; //$NON-NLS-1$
		}
		try {
			inDouble = Double.parseDouble(inPrice);
			// sentinel values that mark an unavailable price
			if (inDouble == -999999.999
					|| inDouble == 999.0
					|| inDouble == -999.0
					|| inDouble == -999.0
					|| inDouble == 999.0
					|| inDouble == -999.0
					|| inDouble == 999.0) {
				return FundamentalDataCacheHelper.DEFAULT_VALUE;
			}
		} catch (NumberFormatException ne) {
			// Text that is not a number is returned unchanged, so "N/A" passes straight through.
			return inPrice;
		}
		return df.format(inDouble);
	}

	/**
	 * Method to return the String with comma seperation.
	 * 
	 * 
	 * @param s
	 *            s
	 * @return String
	 */
	public static String formatDoubleWithComma(String s) {
		if (s == null)
			return DEFAULT_VALUE;
		// The match ignores case, so "n/a" is also normalised to DEFAULT_VALUE.
		if (s.equalsIgnoreCase(DEFAULT_VALUE))
			return DEFAULT_VALUE;
		// Rounds to a whole number. For example, "1234567.6" becomes "1,234,568".
		DecimalFormat df = new DecimalFormat("#,###,##0"); //$NON-NLS-1$
		try {
			double val = Double.parseDouble(s.trim());
			return df.format(val);
		} catch (Exception e) {
			// Any parse failure, including a blank string, yields DEFAULT_VALUE.
			return DEFAULT_VALUE;
		}
	}
	
	/**
	 * <p>
	 * Common function to remove any extension ending with .PK in the ticker value.
	 * If there is any .D or / character in the ticker then remove that too.
	 * If extension is not found then actual ticker value is returned.
	 *
	 * </p>
	 * @param ticker the ticker value.
	 * @return the ticker after removing extension.
	 */
	public static String removeExtension(String ticker) {
		String tickerWithoutExtension =  "";

		// Null and empty tickers are returned as given. Only the first matching rule below is
		// applied.
		if ((null != (ticker)) && !("".equals(ticker))) {
			if (ticker.endsWith(".PK")) {

				// Cuts at the first '.', so "AB.C.PK" becomes "AB".
				tickerWithoutExtension =
					ticker.substring(0, ticker.indexOf('.'));
				Logger.log("FundamentalDataCacheHelper.removeExtension() "
					+ "ticker changed to "
					+ tickerWithoutExtension
					+ " original ticker: "
					+ ticker);
				return tickerWithoutExtension;
			} else if (ticker.endsWith(".D")) {
				tickerWithoutExtension =
					ticker.substring(0, ticker.indexOf(".D"));
				Logger.log("FundamentalDataCacheHelper.removeExtension() "
					+ "ticker changed to "
					+ tickerWithoutExtension
					+ " original ticker: "
					+ ticker);
				return tickerWithoutExtension;
			} else if (ticker.indexOf('/') > 0) {
				tickerWithoutExtension =
					ticker.substring(0, ticker.indexOf('/'));
				Logger.log("FundamentalDataCacheHelper.removeExtension() "
					+ "ticker changed to "
					+ tickerWithoutExtension
					+ " original ticker: "
					+ ticker);
				return tickerWithoutExtension;
			} else {
				return ticker;
			}
		} else { // No ticker specified, return the ticker argument
			return ticker;
		}

	}
}
