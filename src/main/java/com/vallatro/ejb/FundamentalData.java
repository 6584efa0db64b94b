package com.vallatro.ejb;

import com.vallatro.bean.DetailedQuoteBean;
import com.vallatro.bean.RTDFundamentalDataBean;
import com.vallatro.bean.TickerLookupBean;

import java.util.Hashtable;
import java.util.List;

import javax.ejb.Remote;

/**
 * Remote EJB business interface, so every argument and return value is passed by value between
 * client and bean. The bean types used here must be serializable.
 */
@Remote
public interface FundamentalData 
{
    /**
     * This method used to clear the cache.
     */
    boolean clearCache();
    
	/**
	 * This method disseminates fundamental data for single symbol.
	 */
	DetailedQuoteBean getFundamantalData( String symbol );
	
	    
	/**
     * This method used to get the lookup data for given cusip.
     * @param cusip cusip id used to fetch TickerLookupBean object.
     * @return TickerLookupBean object to get from Data cache.
     */
    TickerLookupBean getCusipLookUpData(String cusip);

	/**
	 * This method disseminates fundamental data based on a list of tickers.
	 */
	List<DetailedQuoteBean> getFundamantalData( List<String> symbolList);
	
	/**
	 * This method used to update the RTD cache with specified ticker.
	 */
	boolean updateTickerFundamantalData(String ticker);
	
	/**
	 * This method disseminates fundamental data for single symbol.
	 */
	Hashtable<String, String> getFundamentalStockValueData( String symbol );
	
   /**
	 * This method disseminates fundamental data based on a list of tickers.
	 */
	List<RTDFundamentalDataBean> getRTDFundamentalData(List<String> symbolList );
	
	/**
     *  method to save only  OTC Stocks
     */
	
	public void updateOTCCache();
		
}
