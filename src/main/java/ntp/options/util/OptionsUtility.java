/*
 * Shared helper used as a singleton and through static methods. It reshapes option tickers between
 * formats, checks symbols against an option pattern, keeps a synchronized set of tickers the feed
 * reported dead, builds an InterestRateBean from treasury bill prices and stores it in
 * OptionChainMemoryDB, and maps NASDAQ exchange codes to lower-case codes through
 * ExchangeMapPopulator.
 */
package ntp.options.util;

import com.vallatro.bean.InterestRateBean;
import com.vallatro.bean.StockOptionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ntp.bean.BillDataBean;
import ntp.logger.NTPLogger;
import ntp.options.cache.OptionChainMemoryDB;
import ntp.util.ExchangeMapPopulator;

public class OptionsUtility {

	private static OptionsUtility instance = new OptionsUtility();
	private static Set<String> incorrectTickers = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Matches "O:", an upper-case or digit root, '\', two digits, one upper-case letter, two
	 * digits, '\', digits, '.', and optional digits, for example "O:ABC\17D15\105.0".
	 */
	private static String optionSymbolPattern = "[O][\\:][A-Z0-9]+[\\\\][0-9]{2}[A-Z]{1}[0-9]{2}[\\\\][0-9]+[\\.][0-9]*"; 
	private final String INDICES_IDENTIFIER = "I:";

	private OptionsUtility(){
		
	}

	public static OptionsUtility getInstance(){
		return instance;
	}

	/*
	 * Volatility is not computed here; it is always reset to zero.
	 */
	public void updateVolatility(StockOptionBean sob){
		sob.setVolatility(0.000);
	}

	public void updateInterestRates(HashMap<String, ArrayList<BillDataBean>> streetSoftTreasuryMap){
		
		try{
			InterestRateBean irb = new InterestRateBean();
			
			// With no "BILL" key the list is null, the loop throws, the catch logs it, and no rate
			// bean is stored.
			ArrayList<BillDataBean> beansList = streetSoftTreasuryMap.get("BILL");
			// Each issue string sets at most one rate; a later entry with the same issue
			// overwrites an earlier one.
			for(BillDataBean billDataBean : beansList){
				String issue = billDataBean.getIssue();
				if(issue.equals("BILL 1MO"))
					irb.set30DayRate(billDataBean.getPrice());
				if(issue.equals("BILL 2MO"))
					irb.set60DayRate(billDataBean.getPrice());
				if(issue.equals("BILL 3MO"))
					irb.set90DayRate(billDataBean.getPrice());
				if(issue.equals("BILL 6MO"))
					irb.set180DayRate(billDataBean.getPrice());
				if(issue.equals("BILL 1YR"))
					irb.set360DayRate(billDataBean.getPrice());
				// the 60 day rate takes the 30 day rate until a BILL 2MO entry sets it
				if(irb.get60DayRate() == 0)
					irb.set60DayRate(irb.get30DayRate());
				}

				NTPLogger.info("Interest Date 30 days: " + irb.get30DayRate());
				NTPLogger.info("Interest Date 60 days: " + irb.get60DayRate());
				NTPLogger.info("Interest Date 90 days: " + irb.get90DayRate());
				NTPLogger.info("Interest Date 180 days: " + irb.get180DayRate());
				NTPLogger.info("Interest Date 360 days: " + irb.get360DayRate());
				// The stored bean replaces whatever rates the memory DB held before.
				OptionChainMemoryDB.getInstance().setInterestRateBean(irb);	
		} catch(Exception e){ e.printStackTrace(); }
	}
	
	/*
	 * Pads a single-digit decimal part with a trailing zero.
	 */
	public static String getUCFormattedTicker(String ticker) {
		
		int precisionIndex;
		// check just whether we have a .
		if ((precisionIndex = ticker.indexOf('.')) != -1) {
			// Uses the first '.', so "105.5" becomes "105.50" while "105.50" and "105" are
			// returned as they are.
			String precision = ticker.substring(precisionIndex+1);
			if (precision.length() == 1)
				ticker += "0";
		}
		
		return ticker;
	}
	
	
	public String getEQPlusFormattedTicker(String ticker) {
		try {
			// Both branches drop one character: "105.50" becomes "105.5" and "105.500" becomes
			// "105.50". A null ticker throws inside the try, is logged, and null is returned.
			if (ticker.endsWith("00")) {
				ticker = ticker.substring(0, ticker.length() - 1);
			} else if (ticker.endsWith("0")) {
				ticker = ticker.substring(0, ticker.length() - 1);
			}
		} 
		catch(Exception e) {
			NTPLogger.error("getEQPlusFormattedTicker"+e.getMessage() + " for ticker: " + ticker);
		}
		
		return ticker;
	}
	
	/** Checks the symbol's length and its match against the option symbol pattern.
	 */
	public static boolean validateOptionSymbol(String ticker){
		// Symbols of 32 characters or more fail before the regex is tried.
		if (ticker.length() >= 32) return false;
		
		if (!ticker.matches(optionSymbolPattern)) return false;
			
		return true;
	}	
	
	public String formatTicker(String tkr) {
		if (tkr != null && tkr.startsWith(INDICES_IDENTIFIER))
			return tkr.replace(INDICES_IDENTIFIER, "");
		return tkr;
	}
	
	public static void addToIncorrectTickerList(String ticker){
		// Filled by OptionsStreamingChannel when the feed reports a ticker dead.
		incorrectTickers.add(ticker);
	}
	
	public static boolean isTickerIncorrect(String ticker){
		return incorrectTickers.contains(ticker);
	}

	public static String getEquityPlusExchangeCode(String nasdaqExchangeCode)  {
		if(nasdaqExchangeCode==null) return "  ";
		HashMap<String, String> exchgMap = ExchangeMapPopulator.getInstance().getExchangeMap();
		// Codes starting "??" become two spaces, which are then looked up in the map like any
		// other code.
		if (nasdaqExchangeCode.startsWith("??")) nasdaqExchangeCode = "  ";
		// Known codes come back lower-cased; unknown non-empty codes are returned unchanged.
		if(exchgMap.containsKey(nasdaqExchangeCode))	return exchgMap.get(nasdaqExchangeCode).toLowerCase();
		if(nasdaqExchangeCode.equals("")){
			NTPLogger.error("exchnage code was empty string");
			return "  ";
		}
		return nasdaqExchangeCode;
	}
}
