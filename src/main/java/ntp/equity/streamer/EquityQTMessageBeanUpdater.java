/*
 * Turns feed messages (images, trades, trade status, quotes and BBOs) into QTCPDMessageBean
 * updates keyed by ticker, with a per-ticker bean map in EquityQTMessageQueue as the shared cache.
 * Each public update method first routes on the message protocol: some protocols are dropped, some
 * take a pink path built around a second ticker with a ".PK" suffix, and the rest go to an
 * updateNonPink* method. An update writes its own field group into the cached bean and then pulls
 * the other groups back into the caller's bean, so that bean carries trade, quote and status
 * fields together. Trade, status, quote and BBO updates pass only for tickers already in
 * imageTickerSet, which addImageTicker fills. A false result means the message was ignored.
 */
package ntp.equity.streamer;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.EQTradeSts;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.equity.helper.NTPTickerValidator;
import ntp.util.CPDProperty;
import ntp.util.DateTimeUtility;
import ntp.util.ExchangeMapPopulator;
import ntp.util.NTPUtility;

/**
 * Updates quote, trade and trade status message beans and keeps them in the subscription cache.
 */

public class EquityQTMessageBeanUpdater {
	/**
	 * Set once in the constructor from NTPUtility.isNasdaqbasicCPD(). When true, market-centre and
	 * exchange-code fields get fixed values instead of codes mapped from the message.
	 */
	private boolean isNasdaqbasic = false;
	/**
	 * Holds the PINK_ONLY_STATUS property: 1 makes validateStreamMessage reject tickers ending in
	 * ".PK", 2 makes it reject all other tickers and makes every updateNonPink* method return
	 * false, and 0 applies no filter.
	 */
	private int pinkOnlyStatus = 0 ;
	/**
	 * Normalises each raw ticker, given a message-kind label and the message, before it is used as
	 * a cache and image-set key.
	 */
	private NTPTickerValidator tickerValidator = new NTPTickerValidator();
	private static final String PINK_SHEET_MARKET_CENTER = "u";
	private static final String PINK_SHEET_EXCHANGE_ID = "34";
	/**
	 * Tickers allowed to pass live updates. Entries arrive only through addImageTicker, and
	 * nothing in this class removes them. A miss makes the update methods log "No IMAGE" and
	 * return false.
	 */
	private Set<String> imageTickerSet = Collections.synchronizedSet(new HashSet<>());

	/**
	 * A missing property leaves 0. A non-numeric value makes parseInt throw, and the catch resets
	 * to 0. Any number outside 0 to 2, for example 5, is also forced to 0.
	 */
	public EquityQTMessageBeanUpdater()
	{
		if (NTPUtility.isNasdaqbasicCPD()) {
			isNasdaqbasic = true;
		}
		try {
			String pinkStatus = CPDProperty.getInstance().getProperty("PINK_ONLY_STATUS");
			if (pinkStatus != null) {
				pinkOnlyStatus = Integer.parseInt(pinkStatus);
				if (pinkOnlyStatus !=0 && pinkOnlyStatus !=1 && pinkOnlyStatus !=2) {
					pinkOnlyStatus = 0;
				}
			}
		}
		catch (Exception ex) {
			pinkOnlyStatus = 0;
		}
	}

	/**
	 * Applies the pinkOnlyStatus filter to one ticker. For example, with status 1, "ABC.PK" gives
	 * false and "ABC" gives true; status 2 gives the reverse; status 0 lets both pass. Callers use
	 * it only to gate logging and the queueing of ".PK" companion beans.
	 */
	private boolean validateStreamMessage(String tkr) {
		if (tkr.endsWith(".PK") && pinkOnlyStatus == 1) {
			return false;
		} else if (!tkr.endsWith(".PK") && pinkOnlyStatus == 2) {
			return false;
		}
		return true;
	}

	/**
	 * Handles trades whose protocol is neither dropped nor pink, in three cases. A summary trade
	 * keeps the cached trade, quote and status fields and overlays only volume, high and low. A
	 * trade that is not eligible overlays only accumulated volume. Any other trade sets last
	 * price, volume, change, open, VWAP and times from the message. Every case writes the trade
	 * group back to the cache, and the exchange code comes from the map that updateImage fills. An
	 * exception is printed, and the method still returns true.
	 */
	public boolean updateNonPinkTrade(QTCPDMessageBean qtCPDMessageBean, EQTrade trade, String ticker)
	{
		try {
			if (pinkOnlyStatus == 2) {
				return false;
			}
			// formatTicker runs before the image check, so imageTickerSet must hold the formatted
			// form of the ticker.
			ticker  = tickerValidator.formatTicker(ticker, "Trade", trade);
			if (!imageTickerSet.contains(ticker)) {
				System.out.println(System.currentTimeMillis()+" IGNORE EQTrade- No IMAGE "+ ticker);
				return false;
			}

			// Reads the previous close that updateImage stored, or 0 if none was stored.
			// mapTradeBeans also copies lastClosedPrice, so in the summary and ineligible branches
			// mergeTradeData replaces this value with the cached one.
			double prevClose = getPrevClose(ticker);
			qtCPDMessageBean.setLastClosedPrice(prevClose);
			// The order is merge, then overlay, then write back. Merging after the overlay would
			// replace the new volume, high and low with the stale cached values.
			if (trade.IsSummary()) {				
				mergeTradeData(qtCPDMessageBean, ticker);
				mergeQuoteData(qtCPDMessageBean, ticker);
				mergeTradeStsData(qtCPDMessageBean, ticker);
				qtCPDMessageBean.setVolume(trade._acVol);
				qtCPDMessageBean.setDayHigh(trade._high);
				qtCPDMessageBean.setDayLow(trade._low);
				updateTradeCache(qtCPDMessageBean, ticker);
				
				String exchangeCode = getExchangeCode(ticker);
				qtCPDMessageBean.setExchangeCode(exchangeCode);
				return true;
			} else if (!trade.IsEligible()) {
				mergeTradeData(qtCPDMessageBean,ticker);//update the trade data
				mergeQuoteData(qtCPDMessageBean,ticker);//update the quote data
				mergeTradeStsData(qtCPDMessageBean,ticker);//update the trade status data
				qtCPDMessageBean.setVolume(trade._acVol);
				updateTradeCache(qtCPDMessageBean, ticker);
				
				String exchangeCode = getExchangeCode(ticker);
				qtCPDMessageBean.setExchangeCode(exchangeCode);
				return true;
			}
			qtCPDMessageBean.setLastPrice(trade._trdPrc);
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);

			// Summary and ineligible trades have already returned, so this test only keeps trades
			// with IsCxl() true from setting the last trade volume.
			if(trade.IsEligible() && !trade.IsSummary() && !trade.IsCxl()){
				qtCPDMessageBean.setLastTradeVolume(trade._trdVol);
			}
			qtCPDMessageBean.setVolume(trade._acVol);
			qtCPDMessageBean.setDayHigh(trade._high);
			qtCPDMessageBean.setDayLow(trade._low);
			qtCPDMessageBean.setChangePrice(trade._netChg);
			qtCPDMessageBean.setOpenPrice(trade._openPrc);
			// The VWAP is stored as text by string concatenation, so 12.5 becomes "12.5".
			qtCPDMessageBean.setVWAP( trade.vwap(4)+"");
			// updateTradeCache below copies this false into the cached bean as well, because
			// mapTradeBeans includes the flag. mergeTradeStsData then copies that same false back.
			qtCPDMessageBean.setUnabridged(false);
			
			if(isNasdaqbasic) qtCPDMessageBean.setMarketCenter(" ");
			else qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(trade._mktCtr));
			int protocol = trade.protocol();
			// The numeric protocol becomes the exchange id text, for example 3 becomes "3".
			qtCPDMessageBean.setExchangeId(protocol+"");
			// A failure in percent change, date or time handling is printed and skipped, so the
			// cache update below still runs.
			try{
				qtCPDMessageBean.setPercentChange(trade._pctChg);
				DateTimeUtility.getDefaultInstance().processDate(qtCPDMessageBean, trade.MsgTimeMs());
				qtCPDMessageBean.setLastTradeTime(getFormattedTime(trade.MsgTime()));
			}
			catch(Exception e){
				e.printStackTrace();
			}

			// Writing the trade group first and merging afterwards leaves the caller's bean with
			// fresh trade data plus the latest cached quote and status.
			updateTradeCache(qtCPDMessageBean, ticker);
			mergeQuoteData(qtCPDMessageBean, ticker);
			mergeTradeStsData(qtCPDMessageBean, ticker);
			
			String exchangeCode = getExchangeCode(ticker);
			qtCPDMessageBean.setExchangeCode(exchangeCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Entry point for trades. A null ticker returns false. Protocols 13, 14 and 0 are logged and
	 * dropped. Protocols 34 and 9 take the pink path below, and any other protocol goes to
	 * updateNonPinkTrade. The pink path keeps two cache entries: the formatted ticker, returned
	 * through the caller's bean, and that ticker plus ".PK", held in a separate bean. The separate
	 * bean is added to the queue directly when validateStreamMessage and imageTickerSet both
	 * accept it. The result depends only on whether the base ticker has an image.
	 */
	public boolean updateTrade(QTCPDMessageBean qtCPDMessageBean, EQTrade trade, String ticker)
	{
		try{
			if (ticker == null) {
				return false;
			}
			if (trade.protocol() == 13 || trade.protocol() == 14 || trade.protocol() == 0)
			{
				System.out.println(new Timestamp(System.currentTimeMillis())+" IGNORE EQTrade: ticker: "+ticker + " protocol: "+ trade.protocol());
				return false;
			}
			else if (trade.protocol() == 34 || trade.protocol() == 9) // handle pink
			{
				// Tickers ending in "/BB" or "/OB" are dropped on the pink path before formatting.
				if (ticker.endsWith("/BB") || ticker.endsWith("/OB")) {
					return false;
				}
				ticker  = tickerValidator.formatTicker(ticker, "Trade", trade);
				// The companion bean starts empty, and merges from the ".PK" cache entry fill it.
				// For example, "XYZ" pairs with "XYZ.PK".
				QTCPDMessageBean anotherQTMessageBean = new QTCPDMessageBean();
				String anotherTicker = ticker+".PK";
				double prevClose = getPrevClose(ticker);
				qtCPDMessageBean.setLastClosedPrice(prevClose);

				// A summary trade updates only the base ticker and queues no companion bean. The
				// image check comes after the cache write, so the cache is refreshed even when
				// this returns false.
				if (trade.IsSummary()) {	
					mergeTradeData(qtCPDMessageBean, ticker);
					mergeQuoteData(qtCPDMessageBean, ticker);
					mergeTradeStsData(qtCPDMessageBean, ticker);
					qtCPDMessageBean.setVolume(trade._acVol);
					qtCPDMessageBean.setDayHigh(trade._high);
					qtCPDMessageBean.setDayLow(trade._low);
					updateTradeCache(qtCPDMessageBean, ticker);	
					
					String exchangeCode = getExchangeCode(ticker);
					qtCPDMessageBean.setExchangeCode(exchangeCode);
					
					if (!imageTickerSet.contains(ticker)) {
						System.out.println(System.currentTimeMillis()+" IGNORE EQTrade- No IMAGE "+ ticker);
						return false;
					}
					return true;
				} else if (!trade.IsEligible()) {
					mergeTradeData(qtCPDMessageBean,ticker);//update the trade data
					mergeQuoteData(qtCPDMessageBean,ticker);//update the quote data
					mergeTradeStsData(qtCPDMessageBean,ticker);//update the trade status data		
					mergeTradeData(anotherQTMessageBean,anotherTicker);//update the trade data
					mergeQuoteData(anotherQTMessageBean,anotherTicker);//update the quote data
					mergeTradeStsData(anotherQTMessageBean,anotherTicker);//update the trade status data
					qtCPDMessageBean.setVolume(trade._acVol);
					anotherQTMessageBean.setVolume(trade._acVol);
					updateTradeCache(qtCPDMessageBean, ticker);	
					updateTradeCache(anotherQTMessageBean, anotherTicker);	
					
					String exchangeCode = getExchangeCode(ticker);
					qtCPDMessageBean.setExchangeCode(exchangeCode);
					
					exchangeCode = getExchangeCode(anotherTicker);
					anotherQTMessageBean.setExchangeCode(exchangeCode);
					
					if (validateStreamMessage(anotherTicker) && imageTickerSet.contains(anotherTicker)) {
						EquityQTMessageQueue.getInstance().getmQueue().add(anotherTicker, anotherQTMessageBean);
					}
					if (!imageTickerSet.contains(ticker)) {
						System.out.println(System.currentTimeMillis()+" IGNORE EQTrade- No IMAGE "+ ticker);
						return false;
					}
					return true;
				}
				// A regular pink trade fills both beans from the same message fields, then caches
				// each under its own ticker.
				qtCPDMessageBean.setLastPrice(trade._trdPrc);
				anotherQTMessageBean.setLastPrice(trade._trdPrc);
				qtCPDMessageBean.setSystemTicker(ticker);
				qtCPDMessageBean.setTicker(ticker);

				if(trade.IsEligible() && !trade.IsSummary() && !trade.IsCxl()){
					qtCPDMessageBean.setLastTradeVolume(trade._trdVol);
				}
				qtCPDMessageBean.setVolume(trade._acVol);
				qtCPDMessageBean.setDayHigh(trade._high);
				qtCPDMessageBean.setDayLow(trade._low);
				qtCPDMessageBean.setChangePrice(trade._netChg);
				qtCPDMessageBean.setOpenPrice(trade._openPrc);
				qtCPDMessageBean.setVWAP( trade.vwap(4)+"");
				qtCPDMessageBean.setUnabridged(false);

				if(trade.IsEligible() && !trade.IsSummary() && !trade.IsCxl()){
					anotherQTMessageBean.setLastTradeVolume(trade._trdVol);
				}
				anotherQTMessageBean.setVolume(trade._acVol);
				anotherQTMessageBean.setDayHigh(trade._high);
				anotherQTMessageBean.setDayLow(trade._low);
				anotherQTMessageBean.setChangePrice(trade._netChg);
				anotherQTMessageBean.setOpenPrice(trade._openPrc);
				anotherQTMessageBean.setVWAP( trade.vwap(4)+"");
				anotherQTMessageBean.setUnabridged(false);
				// The companion gets the previous close looked up under the unsuffixed ticker, not
				// the ".PK" entry's own value.
				anotherQTMessageBean.setLastClosedPrice(prevClose);

				if(isNasdaqbasic) {
					qtCPDMessageBean.setMarketCenter(" ");
					anotherQTMessageBean.setMarketCenter(" ");
				}
				else {
					qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(trade._mktCtr));
					anotherQTMessageBean.setMarketCenter(getEquityPlusExchangeCode(trade._mktCtr));
				}
				int protocol = trade.protocol();
				qtCPDMessageBean.setExchangeId(protocol+"");
				anotherQTMessageBean.setExchangeId(protocol+"");
				try{
					qtCPDMessageBean.setPercentChange(trade._pctChg);
					anotherQTMessageBean.setPercentChange(trade._pctChg);
					DateTimeUtility.getDefaultInstance().processDate(qtCPDMessageBean, trade.MsgTimeMs());
					DateTimeUtility.getDefaultInstance().processDate(anotherQTMessageBean, trade.MsgTimeMs());
					qtCPDMessageBean.setLastTradeTime(getFormattedTime(trade.MsgTime()));
				}
				catch(Exception e){
					e.printStackTrace();
				}

				// Uses the same write-then-merge order as updateNonPinkTrade, once for each
				// ticker.
				updateTradeCache(qtCPDMessageBean, ticker);
				mergeQuoteData(qtCPDMessageBean, ticker);
				mergeTradeStsData(qtCPDMessageBean, ticker);

				anotherQTMessageBean.setSystemTicker(anotherTicker);
				anotherQTMessageBean.setTicker(anotherTicker);
				updateTradeCache(anotherQTMessageBean, anotherTicker);
				mergeQuoteData(anotherQTMessageBean, anotherTicker);
				mergeTradeStsData(anotherQTMessageBean, anotherTicker);
				
				String exchangeCode = getExchangeCode(ticker);
				qtCPDMessageBean.setExchangeCode(exchangeCode);
				
				exchangeCode = getExchangeCode(anotherTicker);
				anotherQTMessageBean.setExchangeCode(exchangeCode);
				
				if (validateStreamMessage(anotherTicker) && imageTickerSet.contains(anotherTicker)) {
					EquityQTMessageQueue.getInstance().getmQueue().add(anotherTicker, anotherQTMessageBean);
				}

				// The companion may already have been queued above, whatever this check returns.
				if (imageTickerSet.contains(ticker)) return true;
				System.out.println(System.currentTimeMillis()+" IGNORE EQTrade- No IMAGE "+ ticker);
				return false;
			} else {			
				return updateNonPinkTrade(qtCPDMessageBean, trade, ticker);
			}			
		}//end of try
		catch(Exception e){
			// An exception is printed, and control falls through to return true.
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Handles status messages for non-pink protocols. The tick flag comes from IsRegSHO() and the
	 * unabridged flag from _halted. Both are written to the cached bean, and then the quote and
	 * trade groups are pulled back into the caller's bean. Exceptions are printed, and the method
	 * still returns true.
	 */
	public boolean updateNonPinkTradeSts(QTCPDMessageBean qtCPDMessageBean, EQTradeSts trdSts, String ticker) {
		try {
			if (pinkOnlyStatus == 2) {
				return false;
			}
			ticker  = tickerValidator.formatTicker(ticker, "TradeSts", trdSts);
			if (!imageTickerSet.contains(ticker)) {
				System.out.println(System.currentTimeMillis()+" IGNORE EQTradeSts- No IMAGE "+ ticker);
				return false;
			}

			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			boolean shoFlag = trdSts.IsRegSHO();
			qtCPDMessageBean.setTickFlag(shoFlag);
			qtCPDMessageBean.setUnabridged(trdSts._halted);
			// The filter here only decides whether the status line is logged; the cache update
			// runs either way.
			if (validateStreamMessage(ticker)) {
				System.out.println(new Timestamp(System.currentTimeMillis())+ " updateTradeSts ticker = "+ticker+"  SHO = "+shoFlag + "  HLT= "+trdSts._halted+"SHO"+trdSts.mtSub());
			}
			updateTradeStsCache(qtCPDMessageBean, ticker);
			mergeQuoteData(qtCPDMessageBean, ticker);//merge quote data
			mergeTradeData(qtCPDMessageBean, ticker);//merge trade data
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Entry point for status messages, routed like updateTrade. A null ticker returns false,
	 * protocols 13, 14 and 0 are dropped, 34 and 9 take the pink path, and others go to
	 * updateNonPinkTradeSts. The pink path updates the base ticker and then builds a ".PK"
	 * companion with the same two flags. The result reflects only the base ticker's image check.
	 */
	public boolean updateTradeSts(QTCPDMessageBean qtCPDMessageBean, EQTradeSts trdSts, String ticker)
	{
		try{

			if (ticker == null) {
				return false;
			}

			if (trdSts.protocol() == 13 || trdSts.protocol() == 14 || trdSts.protocol() == 0) {
				System.out.println(new Timestamp(System.currentTimeMillis())+" IGNORE EQTradeSts: ticker: "+ticker +" protocol: "+ trdSts.protocol());
				return false;
			} 
			else if (trdSts.protocol() == 34 || trdSts.protocol() == 9) // handle pink
			{
				if (ticker.endsWith("/BB") || ticker.endsWith("/OB")) {
					return false;
				}
				ticker  = tickerValidator.formatTicker(ticker, "TradeSts", trdSts);
				qtCPDMessageBean.setSystemTicker(ticker);
				qtCPDMessageBean.setTicker(ticker);
				boolean shoFlag = trdSts.IsRegSHO();
				qtCPDMessageBean.setTickFlag(shoFlag);
				qtCPDMessageBean.setUnabridged(trdSts._halted);
				if (validateStreamMessage(ticker)) {
					System.out.println(new Timestamp(System.currentTimeMillis())+ " updateTradeSts ticker = "+ticker+"  SHO = "+shoFlag + "  HLT= "+trdSts._halted+"SHO"+trdSts.mtSub());
				}

				// The status group is cached before merging. Merging first would overwrite the new
				// flags with the cached ones, because mapTradeBeans also copies the unabridged
				// flag.
				updateTradeStsCache(qtCPDMessageBean, ticker);//save the trade sts message bean to the subscription cache
				mergeQuoteData(qtCPDMessageBean, ticker);//merge quote data
				mergeTradeData(qtCPDMessageBean, ticker);//merge trade data

				// The companion is filled from the message flags and the ".PK" cache entry,
				// independently of the caller's bean.
				String anotherTicker = ticker+".PK";
				QTCPDMessageBean anotherQTBean = new QTCPDMessageBean();
				anotherQTBean.setSystemTicker(anotherTicker);
				anotherQTBean.setTicker(anotherTicker);
				anotherQTBean.setTickFlag(shoFlag);
				anotherQTBean.setUnabridged(trdSts._halted);
				if (validateStreamMessage(anotherTicker)) {
					System.out.println(new Timestamp(System.currentTimeMillis())+ " updateTradeSts ticker = "+anotherTicker+"  SHO = "+shoFlag + "  HLT= "+trdSts._halted+"SHO"+trdSts.mtSub());
				}
				updateTradeStsCache(anotherQTBean, anotherTicker);
				mergeQuoteData(anotherQTBean, anotherTicker);
				mergeTradeData(anotherQTBean, anotherTicker);
				// The companion is queued only when the ".PK" ticker passes the filter and has an
				// image.
				if (validateStreamMessage(anotherTicker) && imageTickerSet.contains(anotherTicker)) {
					EquityQTMessageQueue.getInstance().getmQueue().add(anotherTicker, anotherQTBean);
				}
				
				if (imageTickerSet.contains(ticker)) return true;
				System.out.println(System.currentTimeMillis()+" IGNORE EQTradeSts- No IMAGE "+ ticker);
				return false;
			} else {				
				return updateNonPinkTradeSts(qtCPDMessageBean, trdSts, ticker);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Fills the bean from a full image and seeds the maps read later by getPrevClose and
	 * getExchangeCode. Protocol 13 unsubscribes the ticker. Protocol 14 files everything under the
	 * ticker plus ".PK", and protocol 9 files under the ticker. Protocol 34 files under the
	 * ticker, builds a ".PK" copy and registers that copy in imageTickerSet. All other protocols
	 * are non-pink and are unsubscribed when pinkOnlyStatus is 2. The method has no outer catch,
	 * so exceptions reach the caller.
	 */
	public boolean updateImage(QTCPDMessageBean qtCPDMessageBean, Image image, String ticker)
	{
		if (ticker == null) {
			return false;
		}

		if (image.protocol() == 13) {
			System.out.println(new Timestamp(System.currentTimeMillis())+" IGNORE Image ticker: "+ticker + " prot: "+ image.protocol());
			NTPUtility.unsubscribeTicker(ticker);
			return false;
		}
		// The ticker is formatted before any field or map key uses it.
		ticker  = tickerValidator.formatTicker(ticker, "Image", image);
		qtCPDMessageBean.setLastPrice ( image._trdPrc        );
	  	qtCPDMessageBean.setLastTradeVolume ( image._trdVol          );
		qtCPDMessageBean.setDayHigh     ( image._high        );
		qtCPDMessageBean.setDayLow      ( image._low         );
		qtCPDMessageBean.setAskPrice    ( image._ask         );
		qtCPDMessageBean.setAskSize     ( image._askSize     );
		qtCPDMessageBean.setBidPrice    ( image._bid         );
		qtCPDMessageBean.setBidSize     ( image._bidSize     );
		qtCPDMessageBean.setOpenPrice   ( image._open        );
		qtCPDMessageBean.setVWAP( image.vwap(4)+"");
		qtCPDMessageBean.setVolume  ( image._acVol        );
		qtCPDMessageBean.setChangePrice   ( image._netChg        );
		
		String askMarketCenter = image._askMktCtr;
		// An empty market-centre string becomes a single space, so the code lookups later receive
		// " " rather than an empty string.
		askMarketCenter = (askMarketCenter.length() <1) ? " " : askMarketCenter;
		String bidMarketCenter = image._bidMktCtr;
		bidMarketCenter = (bidMarketCenter.length() <1) ? " " : bidMarketCenter;
		String marketCenter = image._priMktCtr;
		marketCenter = (marketCenter.length() <1) ? " " : marketCenter;
		
		// _regSHO is accepted both as the characters '1' and '2' and as the numbers 1 and 2, so
		// either encoding sets the tick flag. Any other value clears the flag and is logged in
		// hex.
		if (image._regSHO == '1' || image._regSHO == '2' || image._regSHO == 1 || image._regSHO == 2) {
			System.out.println(new Timestamp(System.currentTimeMillis())+ " Image Ticker: "+ticker+ " SHO: "+true);
			qtCPDMessageBean.setTickFlag(true);
		} else {
			qtCPDMessageBean.setTickFlag(false);
			System.out.println(new Timestamp(System.currentTimeMillis())+ " Image Ticker: "+ticker+ " SHO: "+Integer.toHexString(image._regSHO));
		}
		

		// Only a _halted value of exactly 1 counts as halted; every other value clears the
		// unabridged flag.
		if (image._halted == 1) {
			System.out.println(new Timestamp(System.currentTimeMillis())+ " Image Ticker: "+ticker+ " HLT: "+true);
			qtCPDMessageBean.setUnabridged(true);
		} else {
			qtCPDMessageBean.setUnabridged(false);
			System.out.println(new Timestamp(System.currentTimeMillis())+ " Image Ticker: "+ticker+ " HLT: "+false+ " "+ Integer.toHexString(image._halted));
		}

		int protocol = image.protocol();
		// This is the default exchange id; each pink branch below replaces it with
		// PINK_SHEET_EXCHANGE_ID.
		qtCPDMessageBean.setExchangeId(protocol+"");
		double closedPrice = image._close;
		qtCPDMessageBean.setLastClosedPrice(closedPrice);
		try{
			qtCPDMessageBean.setPercentChange(image._pctChg);
			DateTimeUtility.getDefaultInstance().processDate(qtCPDMessageBean, image._trdTime);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		qtCPDMessageBean.setLimitUpDown(NTPUtility.formatLimitUpDown(image.LimitUpDown()));

		// For protocol 14 the image belongs to the ".PK" entry, and its exchange code is
		// image.Tier(). The quote group goes to the cache first. Then the cached trade and status
		// groups are copied over the image's trade values in the bean.
		if (protocol == 14) {
			ticker = ticker+".PK";
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			EquityQTMessageQueue.getInstance().getPrevCloseMap().put(ticker, closedPrice);
			
			EquityQTMessageQueue.getInstance().getExchangeCodeMap().put(ticker,image.Tier());
			qtCPDMessageBean.setExchangeCode(image.Tier());
			
			qtCPDMessageBean.setExchangeId(PINK_SHEET_EXCHANGE_ID);
			qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
			qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
			updateQuoteCache(qtCPDMessageBean, ticker);
			QTCPDMessageBean cachedBean = EquityQTMessageQueue.getInstance().getSubsData().get(ticker);
			if (cachedBean != null) {
				mapTradeBeans(cachedBean, qtCPDMessageBean, ticker);
				mapTradeStsBeans(cachedBean, qtCPDMessageBean, ticker);
			}
		} else if (protocol == 9) {
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			EquityQTMessageQueue.getInstance().getPrevCloseMap().put(ticker, closedPrice);
			
			String exchangeCode = getMappedExchangeCode(image._priMktCtr);
			EquityQTMessageQueue.getInstance().getExchangeCodeMap().put(ticker,exchangeCode);
			qtCPDMessageBean.setExchangeCode(exchangeCode);
			
			qtCPDMessageBean.setExchangeId(PINK_SHEET_EXCHANGE_ID);
			if(isNasdaqbasic){
				qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			}
			else{
				qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			}
			QTCPDMessageBean cachedBean = EquityQTMessageQueue.getInstance().getSubsData().get(ticker);
			if (cachedBean != null) {
				mapTradeBeans(cachedBean, qtCPDMessageBean, ticker);
				mapTradeStsBeans(cachedBean, qtCPDMessageBean, ticker);
			} else {
				updateTradeStsCache(qtCPDMessageBean, ticker);
				updateTradeCache(qtCPDMessageBean, ticker);
			}
			updateQuoteCache(qtCPDMessageBean, ticker);
		} else if (protocol == 34) {
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			EquityQTMessageQueue.getInstance().getPrevCloseMap().put(ticker, closedPrice);
			
			String exchangeCode = getMappedExchangeCode(image._priMktCtr);
			EquityQTMessageQueue.getInstance().getExchangeCodeMap().put(ticker,exchangeCode);
			qtCPDMessageBean.setExchangeCode(exchangeCode);
			
			if(isNasdaqbasic){
				qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			}
			else{
				qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			}			
			updateTradeStsCache(qtCPDMessageBean, ticker);
			updateTradeCache(qtCPDMessageBean, ticker);
			QTCPDMessageBean cachedBean = EquityQTMessageQueue.getInstance().getSubsData().get(ticker);
			if (cachedBean != null) {
				mapQuoteBeans(cachedBean, qtCPDMessageBean, ticker);
			}

			// The companion is copied from the base bean after the quote merge, so its bid and ask
			// are the cached values, not the image's raw ones.
			QTCPDMessageBean anotherBean = new QTCPDMessageBean();

			anotherBean.setLastPrice(qtCPDMessageBean.getLastPrice());
			anotherBean.setLastTradeVolume(qtCPDMessageBean.getLastTradeVolume());
			anotherBean.setDayHigh(qtCPDMessageBean.getDayHigh());
			anotherBean.setDayLow(qtCPDMessageBean.getDayLow());
			anotherBean.setAskPrice(qtCPDMessageBean.getAskPrice());
			anotherBean.setAskSize(qtCPDMessageBean.getAskSize());
			anotherBean.setBidPrice(qtCPDMessageBean.getBidPrice());
			anotherBean.setBidSize(qtCPDMessageBean.getBidSize());
			anotherBean.setOpenPrice(qtCPDMessageBean.getOpenPrice());
			anotherBean.setVWAP(qtCPDMessageBean.getVWAP());
			anotherBean.setVolume(qtCPDMessageBean.getVolume());
			anotherBean.setChangePrice(qtCPDMessageBean.getChangePrice());
			anotherBean.setTickFlag(qtCPDMessageBean.getTickFlag());
			anotherBean.setUnabridged(qtCPDMessageBean.isUnabridged());
			anotherBean.setExchangeId(PINK_SHEET_EXCHANGE_ID);
			anotherBean.setLastClosedPrice(qtCPDMessageBean.getLastClosedPrice());
			anotherBean.setPercentChange(qtCPDMessageBean.getPercentChange());
			DateTimeUtility.getDefaultInstance().processDate(anotherBean, image._trdTime);
			anotherBean.setLimitUpDown(qtCPDMessageBean.getLimitUpDown());
			String anotherTicker = ticker+".PK";
			anotherBean.setSystemTicker(anotherTicker);
			anotherBean.setTicker(anotherTicker);
			// The ".PK" entry gets the image close as previous close and image.Tier() as exchange
			// code, unlike the base entry, which uses the mapped primary market centre.
			EquityQTMessageQueue.getInstance().getPrevCloseMap().put(anotherTicker, closedPrice);
			
			EquityQTMessageQueue.getInstance().getExchangeCodeMap().put(anotherTicker, image.Tier());
			anotherBean.setExchangeCode(image.Tier());
			
			anotherBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
			anotherBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			anotherBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
			updateTradeStsCache(anotherBean, anotherTicker);
			updateTradeCache(anotherBean, anotherTicker);
			cachedBean = EquityQTMessageQueue.getInstance().getSubsData().get(anotherTicker);
			if (cachedBean != null) {
				mapQuoteBeans(cachedBean, anotherBean, anotherTicker);
			}

			// Adding the ".PK" ticker to imageTickerSet here is what lets later ".PK" trades,
			// statuses, quotes and BBOs pass. When the filter rejects the ticker, it is neither
			// queued nor registered.
			if (validateStreamMessage(anotherTicker)) {
				EquityQTMessageQueue.getInstance().getmQueue().add(anotherTicker, anotherBean);
				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " IMAGE: " + anotherTicker + ": "
						+ anotherBean.getLastPrice() + ", "
						+ anotherBean.getAskPrice() + ", "
						+ anotherBean.getBidPrice() + ", "
						+ anotherBean.getExchangeCode() + " Date: "
						+ anotherBean.getTradeDate() + " time: "
						+ anotherBean.getLastTradeTime() + " prot: "
						+ anotherBean.getExchangeId());
				addImageTicker(anotherTicker);
			}
		} else {
			// Non-pink image. When pinkOnlyStatus is 2 it is dropped and unsubscribed, matching
			// the updateNonPink* methods, which return false in that mode.
			if (pinkOnlyStatus == 2) {
				System.out.println(new Timestamp(System.currentTimeMillis())+" IGNORE Image ticker: "+ticker + " prot: "+ image.protocol());
				NTPUtility.unsubscribeTicker(ticker);
				return false;
			}
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			
			EquityQTMessageQueue.getInstance().getPrevCloseMap().put(ticker, closedPrice);
			
			String exchangeCode = getMappedExchangeCode(image._priMktCtr);
			EquityQTMessageQueue.getInstance().getExchangeCodeMap().put(ticker,exchangeCode);
			qtCPDMessageBean.setExchangeCode(exchangeCode);
			
			if(isNasdaqbasic){
				qtCPDMessageBean.setMarketCenter(" ");
				qtCPDMessageBean.setAskExchangeCode(" ");
				qtCPDMessageBean.setBidExchangeCode(" ");
				// In this mode, the fixed id "16" replaces the protocol number set above.
				qtCPDMessageBean.setExchangeId("16");
			}
			else{
				qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(marketCenter));
				qtCPDMessageBean.setAskExchangeCode(getEquityPlusExchangeCode(askMarketCenter));
				qtCPDMessageBean.setBidExchangeCode(getEquityPlusExchangeCode(bidMarketCenter));	
			}
			// A non-pink image seeds all three field groups in the cache from the image.
			updateTradeCache(qtCPDMessageBean, ticker);
			updateTradeStsCache(qtCPDMessageBean, ticker);
			updateQuoteCache(qtCPDMessageBean, ticker);
		}
		return true;
	}

	/**
	 * Handles quotes for non-pink protocols. The ticker is used as passed, without formatTicker,
	 * so it must already match the form stored in imageTickerSet. Both ask and bid exchange codes
	 * come from the single _mktCtr.
	 */
	public boolean updateNonPinkQuote(QTCPDMessageBean qtCPDMessageBean, EQQuote quote, String ticker)  {
		if (pinkOnlyStatus == 2) {
			return false;
		}
		if (!imageTickerSet.contains(ticker)) {
			System.out.println(System.currentTimeMillis()+" IGNORE EQQuote- No IMAGE "+ ticker);
			return false;
		}
		qtCPDMessageBean.setSystemTicker(ticker);
		qtCPDMessageBean.setTicker(ticker);
		qtCPDMessageBean.setBidPrice(quote._bid);
		qtCPDMessageBean.setAskPrice(quote._ask);
		qtCPDMessageBean.setBidSize(quote._bidSize);
		qtCPDMessageBean.setAskSize(quote._askSize);

		if(isNasdaqbasic){
			qtCPDMessageBean.setAskExchangeCode(" ");
			qtCPDMessageBean.setBidExchangeCode(" ");
		}
		else{
			qtCPDMessageBean.setAskExchangeCode(getEquityPlusExchangeCode(quote._mktCtr));
			qtCPDMessageBean.setBidExchangeCode(getEquityPlusExchangeCode(quote._mktCtr));
		}

		mergeTradeData(qtCPDMessageBean, ticker);
		// The merge comes before setExchangeId because mapTradeBeans copies the cached exchange id
		// into the bean.
		mergeTradeStsData(qtCPDMessageBean, ticker);
		
		qtCPDMessageBean.setExchangeId(quote.protocol()+"");
		// The quote is cached once its exchange codes and exchange id are set on the bean.
		updateQuoteCache(qtCPDMessageBean, ticker);
		
		// Returns null when updateImage has not stored a code for this ticker.
		String exchangeCode = getExchangeCode(ticker);
		qtCPDMessageBean.setExchangeCode(exchangeCode);
		return true;
	}

	/**
	 * Entry point for quotes. Protocol 9 strips a ".PK" suffix and protocol 14 ensures one; for
	 * example, "ABC.PK" with protocol 9 becomes "ABC", and "ABC" with protocol 14 becomes
	 * "ABC.PK". Protocols 13, 34 and 0 are dropped, and anything else goes to updateNonPinkQuote.
	 * Unlike updateBbo, there is no null or all-zero check here.
	 */
	public boolean updateQuote(QTCPDMessageBean qtCPDMessageBean, EQQuote quote, String ticker)  {
		if (quote.protocol() == 9) {
			if (ticker.endsWith(".PK")) {
				ticker = ticker.substring(0, ticker.length() - 3);
			}
		} else if (quote.protocol() == 14) {			
			if (!ticker.endsWith(".PK")) {
				ticker += ".PK";
			}
		} else if (quote.protocol() == 13 || quote.protocol() == 34 || quote.protocol() == 0) {
			System.out.println(new Timestamp(System.currentTimeMillis())+" IGNORE EQQuote ticker: "+ticker + " prot: "+ quote.protocol());
			return false;
		} else {
			return updateNonPinkQuote(qtCPDMessageBean, quote, ticker);
		}
		// The image check uses the ticker after the suffix change.
		if (!imageTickerSet.contains(ticker)) {
			System.out.println(System.currentTimeMillis()+" IGNORE EQQuote- No IMAGE "+ ticker);
			return false;
		}
		qtCPDMessageBean.setSystemTicker(ticker);
		qtCPDMessageBean.setTicker(ticker);
		qtCPDMessageBean.setBidPrice(quote._bid);
		qtCPDMessageBean.setAskPrice(quote._ask);
		qtCPDMessageBean.setBidSize(quote._bidSize);
		qtCPDMessageBean.setAskSize(quote._askSize);
		
		// This branch is reached for protocol 14, whose suffix was ensured above. Protocol 9
		// always lands in the else, because its suffix was stripped.
		if (ticker.endsWith(".PK")) {
			mergeTradeData(qtCPDMessageBean, ticker);
			mergeTradeStsData(qtCPDMessageBean, ticker);
			qtCPDMessageBean.setExchangeId(PINK_SHEET_EXCHANGE_ID);
			qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
			qtCPDMessageBean.setTicker(ticker);
			qtCPDMessageBean.setSystemTicker(ticker);
		} else {
			if(isNasdaqbasic){
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			}
			else{
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			}
	
			mergeTradeData(qtCPDMessageBean, ticker);
			mergeTradeStsData(qtCPDMessageBean, ticker);
			qtCPDMessageBean.setExchangeId(quote.protocol()+"");
		}
		// The quote group is cached last, after both branches have settled the exchange fields.
		updateQuoteCache(qtCPDMessageBean, ticker);
		
		String exchangeCode = getExchangeCode(ticker);
		qtCPDMessageBean.setExchangeCode(exchangeCode);
		return true;
	}
	
	/**
	 * Handles BBOs for non-pink protocols. Ask and bid codes map from separate market centres, and
	 * limit up/down is formatted from the message. The quote group is cached before the trade and
	 * status groups are merged back. Exceptions are printed, and the method returns true.
	 */
	public boolean updateNonPinkBbo(QTCPDMessageBean qtCPDMessageBean, EQBbo bbo, String ticker) {
		try {

			if (pinkOnlyStatus == 2) {
				return false;
			}
			if (!imageTickerSet.contains(ticker)) {
				System.out.println(System.currentTimeMillis() + " IGNORE EQBbo- No IMAGE " + ticker);
				return false;
			}
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			qtCPDMessageBean.setBidPrice(bbo._bid);
			qtCPDMessageBean.setAskPrice(bbo._ask);
			qtCPDMessageBean.setBidSize(bbo._bidSize);
			qtCPDMessageBean.setAskSize(bbo._askSize);
			if (isNasdaqbasic) {
				qtCPDMessageBean.setAskExchangeCode(" ");
				qtCPDMessageBean.setBidExchangeCode(" ");
			} else {
				qtCPDMessageBean.setAskExchangeCode(getEquityPlusExchangeCode(bbo._askMktCtr));
				qtCPDMessageBean.setBidExchangeCode(getEquityPlusExchangeCode(bbo._bidMktCtr));
			}
			int protocol = bbo.protocol();
			qtCPDMessageBean.setExchangeId(protocol + "");
			qtCPDMessageBean.setLimitUpDown(NTPUtility.formatLimitUpDown(bbo.LimitUpDown()));

			updateQuoteCache(qtCPDMessageBean, ticker);
			mergeTradeData(qtCPDMessageBean, ticker);
			mergeTradeStsData(qtCPDMessageBean, ticker);
			
			String exchangeCode = getExchangeCode(ticker);
			qtCPDMessageBean.setExchangeCode(exchangeCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
		
	/**
	 * Entry point for EQBbo. A null ticker returns false, and so does a message whose bid, ask and
	 * both sizes are all 0. The ".PK" handling for protocols 9 and 14 matches updateQuote.
	 * Protocols 13, 34 and 0 are dropped, and others go to updateNonPinkBbo.
	 */
	public boolean updateBbo(QTCPDMessageBean qtCPDMessageBean, EQBbo bbo, String ticker) {
		try {
			if (ticker == null) {
				return false;
			}
			if (bbo._bid == 0 &&  bbo._ask == 0 && bbo._bidSize == 0 && bbo._askSize == 0) return false;
			// Formatting happens before the suffix change, so the suffix is adjusted on the
			// formatted ticker.
			ticker = tickerValidator.formatTicker(ticker, "BBO", bbo);
			if (bbo.protocol() == 9) {
				if (ticker.endsWith(".PK")) {
					ticker = ticker.substring(0, ticker.length() - 3);
				}
			} else if (bbo.protocol() == 14) {			
				if (!ticker.endsWith(".PK")) { 
					ticker = ticker + ".PK";
				}
			} else if (bbo.protocol() == 13 || bbo.protocol() == 34 || bbo.protocol() == 0) {
				System.out.println(
						new Timestamp(System.currentTimeMillis()) + " IGNORE: EQBbo ticker: " + ticker + " prot: "
								+ bbo.protocol());
				return false;
			} else {
				return updateNonPinkBbo(qtCPDMessageBean, bbo, ticker);
			}
			if (!imageTickerSet.contains(ticker)) {
				System.out.println(System.currentTimeMillis() + " IGNORE EQBbo- No IMAGE " + ticker);
				return false;
			}
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			qtCPDMessageBean.setBidPrice(bbo._bid);
			qtCPDMessageBean.setAskPrice(bbo._ask);
			qtCPDMessageBean.setBidSize(bbo._bidSize);
			qtCPDMessageBean.setAskSize(bbo._askSize);
			if (isNasdaqbasic) {
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			} else {
				qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
				qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);
			}
			int protocol = bbo.protocol();
			qtCPDMessageBean.setExchangeId(protocol+"");
			qtCPDMessageBean.setLimitUpDown(NTPUtility.formatLimitUpDown(bbo.LimitUpDown()));
			updateQuoteCache(qtCPDMessageBean, ticker);
			mergeTradeData(qtCPDMessageBean, ticker);
			mergeTradeStsData(qtCPDMessageBean, ticker);	
			
			String exchangeCode = getExchangeCode(ticker);
			qtCPDMessageBean.setExchangeCode(exchangeCode);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return true;
	}

	/**
	 * Handles EQBboMM messages. Only protocols 9 and 14 proceed, with the same ".PK" handling as
	 * updateBbo. Other protocols return false, but only 13, 34 and 0 are logged. Exceptions are
	 * printed, and the method returns true.
	 */
	public boolean updateBbo(QTCPDMessageBean qtCPDMessageBean, EQBboMM quote, String ticker)
	{
		try {
			ticker  = tickerValidator.formatTicker(ticker, "EQBBOMM", quote);
			if (quote.protocol() == 9) {
				if (ticker.endsWith(".PK")) {
					ticker = ticker.substring(0, ticker.length() - 3);
				}
			} else if (quote.protocol() == 14) {			
				if (!ticker.endsWith(".PK")) {
					ticker = ticker + ".PK";
				}
			} else if (quote.protocol() == 13 || quote.protocol() == 34 || quote.protocol() == 0) {
				System.out.println(new Timestamp(System.currentTimeMillis())+" IGNORE: EQBboMM ticker: "+ticker + " prot: "+ quote.protocol());
				return false;
			} else {
				return false;
			}
			if (!imageTickerSet.contains(ticker)) {
				System.out.println(System.currentTimeMillis()+" IGNORE EQBbo- No IMAGE "+ ticker);
				return false;
			}
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);
			qtCPDMessageBean.setBidPrice(quote._bid);
			qtCPDMessageBean.setAskPrice(quote._ask);
			qtCPDMessageBean.setBidSize(quote._bidSize);
			qtCPDMessageBean.setAskSize(quote._askSize);
			qtCPDMessageBean.setAskExchangeCode(PINK_SHEET_MARKET_CENTER);
			qtCPDMessageBean.setBidExchangeCode(PINK_SHEET_MARKET_CENTER);

			updateQuoteCache(qtCPDMessageBean, ticker);
			mergeTradeData(qtCPDMessageBean, ticker);
			mergeTradeStsData(qtCPDMessageBean, ticker);
			// These pink values are set after mergeTradeData, so the merge does not overwrite
			// them. Because they come after the cache write, they reach only the caller's bean.
			qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
			qtCPDMessageBean.setExchangeId(PINK_SHEET_EXCHANGE_ID);
			
			String exchangeCode = getExchangeCode(ticker);
			qtCPDMessageBean.setExchangeCode(exchangeCode);
		} catch(Exception e) {
			e.printStackTrace();
		}	
		return true;
	}

	/**
	 * Converts a market-centre code for output. A code starting with "??" becomes a single space.
	 * Otherwise the code is upper-cased and looked up in ExchangeMapPopulator's map. A hit returns
	 * the mapped value in lower case, and a miss returns the upper-cased input; for example, "??"
	 * gives " ".
	 */
	private String getEquityPlusExchangeCode(String nasdaqExchangeCode){

		HashMap<String, String> exchgMap = ExchangeMapPopulator.getInstance().getExchangeMap();
		if(nasdaqExchangeCode.startsWith("??")){
			nasdaqExchangeCode = " ";
		}
		nasdaqExchangeCode = nasdaqExchangeCode.toUpperCase();
		if(exchgMap.containsKey(nasdaqExchangeCode)){
			return exchgMap.get(nasdaqExchangeCode).toLowerCase();
		}else{
			return nasdaqExchangeCode;
		}
	}

	/**
	 * Copies the quote group: bid, ask, sizes, both exchange codes, limit up/down and exchange id.
	 * It also stamps the destination with the given ticker, which is the key the cache uses.
	 */
	private void mapQuoteBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String ticker) {
		toBeUpdatedBean.setSystemTicker(ticker);
		toBeUpdatedBean.setTicker(ticker);
		toBeUpdatedBean.setBidPrice(updateFromBean.getBidPrice());
		toBeUpdatedBean.setAskPrice(updateFromBean.getAskPrice());
		toBeUpdatedBean.setBidSize(updateFromBean.getBidSize());
		toBeUpdatedBean.setAskSize(updateFromBean.getAskSize());
		toBeUpdatedBean.setAskExchangeCode(updateFromBean.getAskExchangeCode());
		toBeUpdatedBean.setBidExchangeCode(updateFromBean.getBidExchangeCode());
		toBeUpdatedBean.setLimitUpDown(updateFromBean.getLimitUpDown());
		toBeUpdatedBean.setExchangeId(updateFromBean.getExchangeId());
	}

	/**
	 * Copies the trade group, including market centre, exchange id, trade times, dates and the
	 * unabridged flag. Because both mapTradeBeans and mapTradeStsBeans carry the unabridged flag,
	 * whichever runs last decides it.
	 */
	private void mapTradeBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String ticker)
	{ // trade bean
		toBeUpdatedBean.setSystemTicker(ticker);
		toBeUpdatedBean.setTicker(ticker);
		toBeUpdatedBean.setLastPrice(updateFromBean.getLastPrice());
		toBeUpdatedBean.setLastTradeVolume(updateFromBean.getLastTradeVolume());
		toBeUpdatedBean.setVolume(updateFromBean.getVolume());
		toBeUpdatedBean.setOpenPrice(updateFromBean.getOpenPrice());
		toBeUpdatedBean.setDayHigh(updateFromBean.getDayHigh());
		toBeUpdatedBean.setDayLow(updateFromBean.getDayLow());
		toBeUpdatedBean.setChangePrice(updateFromBean.getChangePrice());
		toBeUpdatedBean.setPercentChange(updateFromBean.getPercentChange());
		toBeUpdatedBean.setVWAP(updateFromBean.getVWAP());
		toBeUpdatedBean.setLastClosedPrice(updateFromBean.getLastClosedPrice());
		toBeUpdatedBean.setMarketCenter(updateFromBean.getMarketCenter());
		toBeUpdatedBean.setExchangeId(updateFromBean.getExchangeId());
		toBeUpdatedBean.setLastTradeTime(updateFromBean.getLastTradeTime());
		toBeUpdatedBean.setLastTradeDate(updateFromBean.getLastTradeDate());
		toBeUpdatedBean.setTradeDate(updateFromBean.getTradeDate());
		toBeUpdatedBean.setUnabridged(updateFromBean.isUnabridged());
	}

	/**
	 * Gets the cached bean for a ticker, creating and storing an empty one on first use. Trade,
	 * quote and status updates all share this one bean per ticker, and each map method touches
	 * only its own field group.
	 */
	private QTCPDMessageBean getCachedBean(String ticker) {
		Map<String, QTCPDMessageBean> qtMap = EquityQTMessageQueue.getInstance().getSubsData();
		QTCPDMessageBean cachedBean = qtMap.get(ticker);
		if (cachedBean == null) {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Creating new bean for " + ticker);
			cachedBean = new QTCPDMessageBean();
			qtMap.put(ticker, cachedBean);
		} 
		return cachedBean;
	}
	/**
	 * Writes the trade group from the message bean into the cache.
	 */
	private void updateTradeCache(QTCPDMessageBean qtCPDMessageBean, String ticker) { // trade bean
		QTCPDMessageBean cachedTradeBean = getCachedBean(ticker);
		mapTradeBeans(qtCPDMessageBean, cachedTradeBean, ticker);
	}
	/**
	 * Writes the quote group from the message bean into the cache.
	 */
	private void updateQuoteCache(QTCPDMessageBean qtCPDMessageBean, String ticker) {
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapQuoteBeans(qtCPDMessageBean, cachedBean, ticker);
	}
	/**
	 * Reads the trade group from the cache into the message bean, replacing whatever trade values
	 * the bean held.
	 */
	private void mergeTradeData(QTCPDMessageBean bean, String ticker) { // trade bean
		QTCPDMessageBean cachedTradeBean = getCachedBean(ticker);
		mapTradeBeans(cachedTradeBean, bean, ticker);

	}
	/**
	 * Reads the quote group from the cache into the message bean.
	 */
	private void mergeQuoteData(QTCPDMessageBean bean, String ticker) {
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapQuoteBeans(cachedBean, bean, ticker);
	}

	/**
	 * Writes the tick and unabridged flags from the message bean into the cache.
	 */
	private void updateTradeStsCache(QTCPDMessageBean qtCPDMessageBean, String ticker) {
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapTradeStsBeans(qtCPDMessageBean, cachedBean, ticker);
	}

	/**
	 * Reads the tick and unabridged flags from the cache into the message bean.
	 */
	private void mergeTradeStsData(QTCPDMessageBean bean, String ticker) {
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapTradeStsBeans(cachedBean, bean, ticker);
	}

	/**
	 * Unlike the other two map methods, this one leaves the destination's ticker names unchanged.
	 */
	private void mapTradeStsBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String ticker) {
		toBeUpdatedBean.setTickFlag(updateFromBean.getTickFlag());
		toBeUpdatedBean.setUnabridged(updateFromBean.isUnabridged());
	}

	/**
	 * Formats the first three elements of QuoddMsg.timeHMSms as two zero-padded digits each, so
	 * {9, 30, 5, ...} gives "093005".
	 */
	private String getFormattedTime(long millis){
		int[] t = QuoddMsg.timeHMSms(millis);
		return String.format("%02d%02d%02d", t[0],t[1],t[2]);
	}
	
	/**
	 * Maps a four-letter venue code to a display name. An empty string becomes a single space, and
	 * any unlisted code is returned unchanged, for example "BATS" stays "BATS".
	 */
	private String getMappedExchangeCode(String exchange){
		if(exchange.equals("ARCX"))
			return "NYSE ARCA";
		if(exchange.equals("XASE"))
			return "NYSE MKT";
		if(exchange.equals("XNYS"))
			return "NYSE";
		if(exchange.equals("XOTC"))
			return "OTCBB";
		if(exchange.equals("XTSE"))
			return "Toronto";
		if(exchange.equals("XTSX"))
			return "TSX Venture";
		if(exchange.equals("XNAS"))
			return "NASDAQ";
		if(exchange.equals(""))
			return " ";
		
		return exchange;
	}
	
	/**
	 * Returns null if updateImage never stored a code for this ticker, and callers set that null
	 * on the bean as it is.
	 */
	private String getExchangeCode(String ticker){
		return EquityQTMessageQueue.getInstance().getExchangeCodeMap().get(ticker);
	}
	
	/**
	 * Returns 0 when no image has stored a previous close for the ticker, so a missing close shows
	 * as 0 rather than null.
	 */
	private double getPrevClose(String ticker) {
		Double prevClose = EquityQTMessageQueue.getInstance().getPrevCloseMap().get(ticker);
		if (prevClose == null) {
			return 0;
		}
		return prevClose.doubleValue();
	}
	/**
	 * Registers a ticker so that the trade, status, quote and BBO methods accept updates for it.
	 * Adding a ticker twice has no further effect.
	 */
	public void addImageTicker(String ticker) {
		imageTickerSet.add(ticker);
	}
}
