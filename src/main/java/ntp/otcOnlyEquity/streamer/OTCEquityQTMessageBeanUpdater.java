/*
 * Builds an outgoing QTCPDMessageBean for a ticker from each feed message (trade, trade status,
 * image, quote, BBO). It also keeps one cached bean per ticker in EquityQTMessageQueue's
 * subscription map, so each outgoing bean carries the latest trade, quote and status fields
 * together. Each update method writes its message's fields onto the passed bean. It copies its own
 * field group into the cache (the update*Cache helpers) and fills the other groups from the cache
 * (the merge*Data helpers). Images also seed the shared prev-close and exchange-code maps that
 * later trades, quotes and BBOs read. Trades, statuses and images accept protocols 34 and 9;
 * quotes and BBOs accept only 9.
 */
package ntp.otcOnlyEquity.streamer;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.EQTradeSts;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.equity.streamer.EquityQTMessageQueue;
import ntp.util.DateTimeUtility;
import ntp.util.ExchangeMapPopulator;
import ntp.util.NTPUtility;

public class OTCEquityQTMessageBeanUpdater {
	/**
	 * Set once in the constructor; when true, market center and ask/bid exchange codes are written
	 * as a single space instead of being mapped.
	 */
	private boolean isNasdaqbasic = false;
	public OTCEquityQTMessageBeanUpdater(){
		if(NTPUtility.isNasdaqbasicCPD())
			isNasdaqbasic = true;
	}
	/**
	 * Drops null tickers, protocols other than 34 and 9, and tickers ending in /BB or /OB, then
	 * takes one of three paths: summary, ineligible, or eligible trade.
	 */
	public void updateTrade(QTCPDMessageBean qtCPDMessageBean, EQTrade trade, String ticker) {
		try{
			if (ticker == null)
				return;
			if (trade.protocol() != 34 && trade.protocol() != 9) {
				System.out.println(new Timestamp(System.currentTimeMillis()) +" IGNORE EQTrade: ticker: "+ ticker + " protocol: " + trade.protocol());
				return;
			}
			else if(ticker.endsWith("/BB") || ticker.endsWith("/OB")  ) {
				return;
			}

			// The prev-close map is filled by updateImage; a ticker with no image yet gets 0.
			double prevClose = getPrevClose(ticker);
			qtCPDMessageBean.setLastClosedPrice(prevClose);

			if (trade.IsSummary())
			{
				// mergeTradeData copies every cached trade field onto the bean, including last
				// close, so the value set above is replaced; only volume, high and low come from
				// this summary message.
				mergeTradeData(qtCPDMessageBean, ticker);

				mergeQuoteData(qtCPDMessageBean, ticker);

				mergeTradeStsData(qtCPDMessageBean, ticker);

				qtCPDMessageBean.setVolume(trade._acVol);
				qtCPDMessageBean.setDayHigh(trade._high);
				qtCPDMessageBean.setDayLow(trade._low);
				updateTradeCache(qtCPDMessageBean, ticker);
				String exchangeCode = getExchangeCode(ticker);
				qtCPDMessageBean.setExchangeCode(exchangeCode);
				return;
			}

			// For an ineligible trade only the accumulated volume comes from the message; last
			// price, high and low stay as cached.
			if (!trade.IsEligible()) {
				mergeTradeData(qtCPDMessageBean, ticker);

				mergeQuoteData(qtCPDMessageBean, ticker);

				mergeTradeStsData(qtCPDMessageBean, ticker);

				qtCPDMessageBean.setVolume(trade._acVol);
				updateTradeCache(qtCPDMessageBean, ticker);
				String exchangeCode = getExchangeCode(ticker);
				qtCPDMessageBean.setExchangeCode(exchangeCode);
				return;
			}

			qtCPDMessageBean.setLastPrice(trade._trdPrc);
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);

			// Cancel trades still update price and totals below but leave the last trade volume as
			// it was.
			if(trade.IsEligible() && !trade.IsSummary() && !trade.IsCxl())	{
				qtCPDMessageBean.setLastTradeVolume(trade._trdVol);
			}
			qtCPDMessageBean.setVolume(trade._acVol);
			qtCPDMessageBean.setDayHigh(trade._high);
			qtCPDMessageBean.setDayLow(trade._low);
			qtCPDMessageBean.setChangePrice(trade._netChg);
			qtCPDMessageBean.setOpenPrice(trade._openPrc);
			qtCPDMessageBean.setVWAP(trade.vwap(4)+ "");
			// mapTradeBeans also copies this flag, so updateTradeCache below stores false in the
			// cached bean, and mergeTradeStsData then reads that value back.
			qtCPDMessageBean.setUnabridged(false);
			if(isNasdaqbasic)	{
				qtCPDMessageBean.setMarketCenter(" ");
			} else {
				qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(trade._mktCtr));
			}

			int protocol = trade.protocol();
			// The exchange ID is the protocol number as text, e.g. "34".
			qtCPDMessageBean.setExchangeId(protocol+ "");

			// Kept in its own try so a date or time failure still lets the cache update and merges
			// below run.
			try {
				qtCPDMessageBean.setPercentChange(trade._pctChg);
				DateTimeUtility.getDefaultInstance().processDate(qtCPDMessageBean, trade.MsgTimeMs());

				// getFormattedTime yields HHMMSS text, e.g. 090507.
				qtCPDMessageBean.setLastTradeTime(getFormattedTime(trade.MsgTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The trade group is cached before the quote and status groups are filled from the
			// cache, so the cache holds this trade's values when other messages merge it.
			updateTradeCache(qtCPDMessageBean, ticker);

			mergeQuoteData(qtCPDMessageBean,ticker);
			mergeTradeStsData(qtCPDMessageBean,ticker);

			// Comes from the map that updateImage fills; a ticker with no image yet has no entry
			// there.
			String exchangeCode = getExchangeCode(ticker);
			qtCPDMessageBean.setExchangeCode(exchangeCode);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Handles a trade-status message: stores the Reg SHO flag as the tick flag and the halted
	 * value as the unabridged flag, then caches them and fills quote and trade fields from the
	 * cache.
	 */
	public void updateTradeSts(QTCPDMessageBean qtCPDMessageBean, EQTradeSts trdSts, String ticker)	{
		try {
			if (ticker == null)
				return ;
			if (trdSts.protocol() != 34 && trdSts.protocol() != 9) {
				System.out.println(new Timestamp(System.currentTimeMillis()) +" IGNORE EQTrade: ticker: "+ ticker + " protocol: " + trdSts.protocol());
				return;
			}
			else if(ticker.endsWith("/BB") || ticker.endsWith("/OB")  ) {
				return;
			}

			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);

			boolean shoFlag = trdSts.IsRegSHO();
			qtCPDMessageBean.setTickFlag(shoFlag);
			qtCPDMessageBean.setUnabridged(trdSts._halted);
			System.out.println(new Timestamp(System.currentTimeMillis()) +" updateTradeSts ticker = " + ticker+ "  SHO = " + shoFlag  + "  HLT= " + trdSts._halted+ "SHO" + trdSts.mtSub());
			// The status cache is written before mergeTradeData, which also copies the unabridged
			// flag, so the new halted value survives that merge.
			updateTradeStsCache(qtCPDMessageBean, ticker);

			mergeQuoteData(qtCPDMessageBean, ticker);

			mergeTradeData(qtCPDMessageBean, ticker);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a full snapshot. Unlike the other handlers, this method has no try block, and an
	 * image with an unaccepted protocol unsubscribes the ticker.
	 */
	public void updateImage(QTCPDMessageBean qtCPDMessageBean, Image image, String ticker)
	{
		if (ticker == null)
			return ;
		if (image.protocol() != 34 && image.protocol() != 9) {
			System.out.println(new Timestamp(System.currentTimeMillis()) +" IGNORE Image ticker: "+ ticker + " prot: " + image.protocol());
			NTPUtility.unsubscribeTicker( ticker);
			return;
		}

		qtCPDMessageBean.setLastPrice(image._trdPrc);
		qtCPDMessageBean.setLastTradeVolume(image._trdVol);

		qtCPDMessageBean.setDayHigh(image._high);
		qtCPDMessageBean.setDayLow(image._low);
		qtCPDMessageBean.setAskPrice(image._ask);
		qtCPDMessageBean.setAskSize(image._askSize);
		qtCPDMessageBean.setBidPrice(image._bid);
		qtCPDMessageBean.setBidSize(image._bidSize);
		qtCPDMessageBean.setOpenPrice(image._open);
		qtCPDMessageBean.setVWAP(image.vwap(4)+ "");
		qtCPDMessageBean.setVolume(image._acVol);
		qtCPDMessageBean.setChangePrice(image._netChg);

		// Empty market-center strings become a single space before mapping.
		String askMarketCenter = image._askMktCtr;
		if(askMarketCenter.length() < 1)
			askMarketCenter = " ";
		String bidMarketCenter = image._bidMktCtr;
		if(bidMarketCenter.length() < 1)
			bidMarketCenter = " ";
		String marketCenter = image._priMktCtr;
		if(marketCenter.length() < 1)
			marketCenter = " ";

		// Reg SHO flag may arrive either as a digit character or as a raw value
		if(image._regSHO == '1' || image._regSHO == '2' || image._regSHO == 1 ||  image._regSHO == 2){
			System.out.println(new Timestamp(System.currentTimeMillis()) +" Trdsts Ticker: "+ ticker + " SHO: " + true);
			qtCPDMessageBean.setTickFlag(true);
		} else if(image._regSHO == '0' || image._regSHO == 0) {
			qtCPDMessageBean.setTickFlag(false);
		} else {
			// Any other value is logged in hex, and the tick flag keeps its previous value.
			System.out.println(new Timestamp(System.currentTimeMillis()) +" SHO Alert Ticker: "+ ticker + " SHO: " + Integer.toHexString(image._regSHO));
		}
		// Only 1 and 0 are recognised; other values are logged in hex and leave the flag
		// unchanged.
		if(image._halted == 1){
			System.out.println(new Timestamp(System.currentTimeMillis()) +" Trdsts Ticker: "+ ticker + " HLT: " + true);
			qtCPDMessageBean.setUnabridged(true);
		} else if(image._halted == 0) {
			qtCPDMessageBean.setUnabridged(false);
		} else {
			System.out.println(new Timestamp(System.currentTimeMillis()) +" Halt Alert Ticker: "+ ticker + " HLT: " + Integer.toHexString(image._halted));
		}

		int protocol = image.protocol();
		qtCPDMessageBean.setExchangeId(protocol+ "");
		// The image close becomes the bean's last close and is stored in the prev-close map, which
		// updateTrade reads for this ticker.
		double closedPrice = image._close;
		qtCPDMessageBean.setLastClosedPrice(closedPrice);

		try {
			qtCPDMessageBean.setPercentChange(image._pctChg);
			DateTimeUtility.getDefaultInstance().processDate(qtCPDMessageBean, image._trdTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		qtCPDMessageBean.setLimitUpDown(   NTPUtility.formatLimitUpDown(image.LimitUpDown()));

		// For protocol 9 the image owns the quote group. If a cached bean exists, trade and status
		// fields are taken from it instead of the image. Otherwise the image seeds those cache
		// groups. The quote cache is always written from the image.
		if(protocol == 9) {
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);

			EquityQTMessageQueue.getInstance().getPrevCloseMap().put(ticker, closedPrice);

			String exchangeCode = getMappedExchangeCode(image._priMktCtr);
			EquityQTMessageQueue.getInstance().getExchangeCodeMap().put(ticker, exchangeCode);
			// mapTradeBeans below, when a cached bean exists, copies the cached exchange ID,
			// market center and last close over the values set here.
			qtCPDMessageBean.setExchangeId("34");
			qtCPDMessageBean.setExchangeCode(exchangeCode);

			if(isNasdaqbasic)	{
				qtCPDMessageBean.setMarketCenter(" ");
				qtCPDMessageBean.setAskExchangeCode(" ");
				qtCPDMessageBean.setBidExchangeCode(" ");
			} else  {
				qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(marketCenter));
				qtCPDMessageBean.setAskExchangeCode(getEquityPlusExchangeCode(askMarketCenter));
				qtCPDMessageBean.setBidExchangeCode(getEquityPlusExchangeCode(bidMarketCenter));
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
		}
		else if(protocol == 34) {
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);

			EquityQTMessageQueue.getInstance().getPrevCloseMap().put(ticker, closedPrice);

			String exchangeCode = getMappedExchangeCode(image._priMktCtr);
			EquityQTMessageQueue.getInstance().getExchangeCodeMap().put(ticker, exchangeCode);

			qtCPDMessageBean.setExchangeCode(exchangeCode);

			if(isNasdaqbasic)	{
				qtCPDMessageBean.setMarketCenter(" ");
				qtCPDMessageBean.setAskExchangeCode(" ");
				qtCPDMessageBean.setBidExchangeCode(" ");
			} else  {
				qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(marketCenter));
				qtCPDMessageBean.setAskExchangeCode(getEquityPlusExchangeCode(askMarketCenter));
				qtCPDMessageBean.setBidExchangeCode(getEquityPlusExchangeCode(bidMarketCenter));
			}
			updateTradeStsCache(qtCPDMessageBean, ticker);
			updateTradeCache(qtCPDMessageBean, ticker);
			// getCachedBean above creates the entry if it was missing. So the image's bid/ask
			// values are replaced by cached ones, which for a fresh entry are whatever a new
			// QTCPDMessageBean holds.
			QTCPDMessageBean cachedBean = EquityQTMessageQueue.getInstance().getSubsData().get(ticker);
			if (cachedBean != null) {
				mapQuoteBeans(cachedBean, qtCPDMessageBean, ticker);
			}
		}

		System.out.println(new Timestamp(System.currentTimeMillis()) + " IMAGE: "+ qtCPDMessageBean.getTicker()+": " + qtCPDMessageBean.getLastPrice() + ", "
				+ qtCPDMessageBean.getAskPrice() + ", " + qtCPDMessageBean.getBidPrice()+ ", " + qtCPDMessageBean.getExchangeCode()
				+ " Date: "+ qtCPDMessageBean.getTradeDate() + " time: "+ qtCPDMessageBean.getLastTradeTime() + " prot: "+ qtCPDMessageBean.getExchangeId());
	}

	/**
	 * Accepts only protocol 9; unlike updateBbo there is no null-ticker check or try block. One
	 * market center is used for both bid and ask exchange codes.
	 */
	public void updateQuote(QTCPDMessageBean qtCPDMessageBean, EQQuote quote, String ticker) {
		if( quote.protocol() != 9 )
			return;

		qtCPDMessageBean.setSystemTicker(ticker);
		qtCPDMessageBean.setTicker(ticker);

		qtCPDMessageBean.setBidPrice(quote._bid);
		qtCPDMessageBean.setAskPrice(quote._ask);
		qtCPDMessageBean.setBidSize(quote._bidSize);
		qtCPDMessageBean.setAskSize(quote._askSize);

		if(isNasdaqbasic)	{
			qtCPDMessageBean.setAskExchangeCode(" ");
			qtCPDMessageBean.setBidExchangeCode(" ");
		} else {
			qtCPDMessageBean.setAskExchangeCode(getEquityPlusExchangeCode(quote._mktCtr));
			qtCPDMessageBean.setBidExchangeCode(getEquityPlusExchangeCode(quote._mktCtr));
		}
		mergeTradeData(qtCPDMessageBean, ticker);
		mergeTradeStsData(qtCPDMessageBean, ticker);
		// Set after mergeTradeData, which copies the cached exchange ID onto the bean, so the
		// outgoing bean ends with "9".
		qtCPDMessageBean.setExchangeId(quote.protocol()+ "");
		updateQuoteCache(qtCPDMessageBean, ticker);
		String exchangeCode = getExchangeCode(ticker);
		qtCPDMessageBean.setExchangeCode(exchangeCode);
	}

	public void updateBbo(QTCPDMessageBean qtCPDMessageBean, EQBbo bbo, String ticker)	{
		try{
		if (ticker == null)
			return ;
		//return if all values are 0, this is an unused Bbo message
		if (bbo._bid == 0.0 && bbo._ask == 0.0 && bbo._bidSize == 0 && bbo._askSize == 0)
			return ;

		// Runs after the all-zero check, so an all-zero BBO of any protocol is dropped first.
		if (bbo.protocol() != 9) {
			return ;
		}

		qtCPDMessageBean.setSystemTicker(ticker);
		qtCPDMessageBean.setTicker(ticker);

		qtCPDMessageBean.setBidPrice(bbo._bid);
		qtCPDMessageBean.setAskPrice(bbo._ask);
		qtCPDMessageBean.setBidSize(bbo._bidSize);
		qtCPDMessageBean.setAskSize(bbo._askSize);
		if(isNasdaqbasic)	{
			qtCPDMessageBean.setAskExchangeCode(" ");
			qtCPDMessageBean.setBidExchangeCode(" ");
		} else  {
			qtCPDMessageBean.setAskExchangeCode(getEquityPlusExchangeCode(bbo._askMktCtr));
			qtCPDMessageBean.setBidExchangeCode(getEquityPlusExchangeCode(bbo._bidMktCtr));
		}
		int protocol = bbo.protocol();
		qtCPDMessageBean.setExchangeId(protocol+ "");
		qtCPDMessageBean.setLimitUpDown(  NTPUtility.formatLimitUpDown(bbo.LimitUpDown()));

		// Writing the quote cache first also stores the exchange ID in the cache, so
		// mergeTradeData, which copies the cached exchange ID back, leaves "9" in place.
		updateQuoteCache(qtCPDMessageBean, ticker);

		mergeTradeData(qtCPDMessageBean, ticker);

		mergeTradeStsData(qtCPDMessageBean,ticker);

		String exchangeCode = getExchangeCode(ticker);
		qtCPDMessageBean.setExchangeCode(exchangeCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Codes starting with "??" become a single space. The code is upper-cased and looked up in the
	 * exchange map; a hit returns the mapped value lower-cased, a miss returns the upper-cased
	 * code. The argument is dereferenced, so it must not be null.
	 */
	private String getEquityPlusExchangeCode(String nasdaqExchangeCode)	{
		HashMap<String, String> exchgMap = ExchangeMapPopulator.getInstance().getExchangeMap();
		if(nasdaqExchangeCode.startsWith("??"))
			nasdaqExchangeCode = " ";
		nasdaqExchangeCode = nasdaqExchangeCode.toUpperCase();

		if(exchgMap.containsKey(nasdaqExchangeCode))
			return exchgMap.get(nasdaqExchangeCode).toLowerCase();
		else
			return nasdaqExchangeCode;
	}

	/**
	 * Copies the quote group plus limit up/down and exchange ID; used both to fill the cache and
	 * to read from it.
	 */
	private void mapQuoteBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String ticker)	{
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
	 * Copies the trade group, which here also includes market center, exchange ID, trade dates and
	 * the unabridged flag; last close is copied too.
	 */
	private void mapTradeBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String ticker) {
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
	 * Returns the ticker's cached bean, creating and storing an empty one on first use, so the
	 * update and merge helpers always get a bean.
	 */
	private QTCPDMessageBean getCachedBean(String ticker)	{
		Map<String, QTCPDMessageBean> qtMap = EquityQTMessageQueue.getInstance().getSubsData();
		QTCPDMessageBean cachedBean = qtMap.get(ticker);
		if (cachedBean == null) {
			cachedBean = new QTCPDMessageBean();
			qtMap.put(ticker, cachedBean);
		}
		return cachedBean;
	}

	/**
	 * The update*Cache helpers copy from the outgoing bean into the cache; the merge*Data helpers
	 * copy the other way.
	 */
	private void updateTradeCache(QTCPDMessageBean qtCPDMessageBean,String ticker)	{
		QTCPDMessageBean cachedTradeBean = getCachedBean(ticker);
		mapTradeBeans(qtCPDMessageBean, cachedTradeBean, ticker);
	}

	private void updateQuoteCache(QTCPDMessageBean qtCPDMessageBean,String ticker)	{
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapQuoteBeans(qtCPDMessageBean, cachedBean,ticker);
	}

	private void mergeTradeData(QTCPDMessageBean bean, String ticker)	{
		QTCPDMessageBean cachedTradeBean = getCachedBean(ticker);
		mapTradeBeans(cachedTradeBean, bean, ticker);
	}

	private void mergeQuoteData(QTCPDMessageBean bean, String ticker)	{
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapQuoteBeans(cachedBean,bean,ticker);
	}

	private void updateTradeStsCache(QTCPDMessageBean qtCPDMessageBean, String ticker)
	{
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapTradeStsBeans(qtCPDMessageBean, cachedBean, ticker);
	}

	private void mergeTradeStsData(QTCPDMessageBean bean, String ticker)	{
		QTCPDMessageBean cachedBean = getCachedBean(ticker);
		mapTradeStsBeans(cachedBean, bean, ticker);
	}

	/**
	 * The status group is only the tick flag and the unabridged flag.
	 */
	private void mapTradeStsBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String ticker) {
		toBeUpdatedBean.setTickFlag(updateFromBean.getTickFlag());
		toBeUpdatedBean.setUnabridged(updateFromBean.isUnabridged());
	}

	private String getFormattedTime(long millis) {
		int[] t = QuoddMsg.timeHMSms(millis);
		// Formats the first three elements as two-digit fields, e.g. {9, 5, 7, ...} gives
		// "090507".
		return String.format("%02d%02d%02d", t[0], t[1], t[2]);
	}

	/**
	 * A fixed set of codes maps to display names; an empty string becomes a single space; any
	 * other code is returned unchanged.
	 */
	private String getMappedExchangeCode(String exchange){
		if(exchange.equals("ARCX")){
			return "NYSE ARCA";
		}
		else if(exchange.equals("XASE")){
			return "NYSE MKT";
		}
		else if(exchange.equals("XNYS")){
			return "NYSE";
		}
		else if(exchange.equals("XOTC")){
			return "OTCBB";
		}
		else if(exchange.equals("XTSE")){
			return "Toronto";
		}
		else if(exchange.equals("XTSX")){
			return "TSX Venture";
		}
		else if(exchange.equals("XNAS")){
			return "NASDAQ";
		}

		if(exchange.equals(""))
			return " ";

		return exchange;
	}

	private String getExchangeCode(String ticker){
		// The map is filled by updateImage from the image's primary market center.
		return EquityQTMessageQueue.getInstance().getExchangeCodeMap().get(ticker);
	}

	private double getPrevClose(String ticker){
		Double prevClose = EquityQTMessageQueue.getInstance().getPrevCloseMap().get(ticker);
		// Returns 0 when no image has stored a close for this ticker.
		if(prevClose == null)
			return 0D;
		return prevClose.doubleValue();
	}
}
