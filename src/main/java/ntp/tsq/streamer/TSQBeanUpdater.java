/*
 * Fills a caller-supplied TSQBean from QuoddFeed trade, quote and BBO messages, reducing the
 * ticker to its root and formatting prices and times. Composite BBOs, from either EQBbo or
 * EQBboMM, copy their bid, ask, sizes and market centers into a per-ticker cache held by
 * TSQMessageQueue. Each trade then copies that cached quote into its own bean, so trade beans
 * carry the last composite quote for the ticker. Quote updates null the trade fields, and regional
 * quotes leave the cache untouched.
 */
package ntp.tsq.streamer;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import com.vallatro.bean.TSQBean;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ntp.equity.helper.NTPTickerValidator;
import ntp.tsq.util.TSQConditionCodeGenerator;
import ntp.util.ExchangeMapPopulator;
import ntp.util.NTPUtility;

public class TSQBeanUpdater {
	
	/**
	 * Taken once in the constructor, so every bean this instance fills gets the same creation
	 * time.
	 */
	private Timestamp timeStamp;
	/**
	 * Keeps up to four fraction digits and drops trailing zeros.
	 */
	private DecimalFormat df = new DecimalFormat("#.####");
	
	public TSQBeanUpdater() {
		timeStamp = new Timestamp(new Date().getTime());
	}

	public void updateTrade(TSQBean tsqBean, EQTrade trade, String ticker) {
		
		ticker = getRootSymbol(ticker);
		
		tsqBean.setTicker(ticker);
		tsqBean.setMessageType(TSQBean.TYPE_TRADE);
		tsqBean.setTradeMarketCenter(getEquityPlusExchangeCode(trade._mktCtr));
		tsqBean.setTradePrice(parseFourDecimal(trade._trdPrc));
		tsqBean.setTradeSize(trade._trdVol);
		NTPTickerValidator validator = new NTPTickerValidator();
		String tradeQuoteCondition = null;
		// Canadian tickers use a separate condition code generator; both generators take the same
		// four trade fields.
		if (validator.isCanadianTicker(ticker)) {
			tradeQuoteCondition = TSQConditionCodeGenerator.
				generateCanadianConditionCode(trade._setlType, trade._rptType, trade._rptDetail, trade._rptFlags);
		} else {
			tradeQuoteCondition = TSQConditionCodeGenerator.
				generateConditionCode(trade._setlType, trade._rptType, trade._rptDetail, trade._rptFlags);
		}
		tsqBean.setTradeQuoteCondCode1(tradeQuoteCondition);
		tsqBean.setCreationDateTime(timeStamp);
		tsqBean.setMsgSequence(trade.RTL());
		tsqBean.setTradeQuoteTime(getFormattedTime(trade.MsgTime()));
		tsqBean.setExchangeId(trade.protocol() + "");
		tsqBean.setVwap(trade.vwap(4));
		tsqBean.setTradeSequence(trade._trdID);
		
		// If no BBO is cached yet, a new empty TSQBean is cached and its quote fields are copied
		// into the trade.
		TSQBean cachedBean = getCachedBBOData(ticker);
		
		mapTSQBeans(cachedBean, tsqBean);
	}

	public void updateTSQBBO(TSQBean tsqBean, EQBboMM bbo, String ticker) {
		
		ticker = getRootSymbol(ticker);
		
		tsqBean.setTicker(ticker);
		tsqBean.setMessageType(TSQBean.TYPE_COMPOSITE_QUOTE);
		tsqBean.setMsgSequence(bbo.RTL());
		tsqBean.setBidPrice(parseFourDecimal(bbo._bid));
		tsqBean.setAskPrice(parseFourDecimal(Double.valueOf(bbo._ask)));
		tsqBean.setBidSize(bbo._bidSize);
		tsqBean.setAskSize(bbo._askSize);
		// Market-maker BBOs get the fixed center u, the same code getEquityPlusExchangeCode
		// returns for ob.
		tsqBean.setAskMarketCenter("u");
		tsqBean.setBidMarketCenter("u");
		tsqBean.setCreationDateTime(timeStamp);
		tsqBean.setTradeQuoteTime(getFormattedTime(bbo.MsgTime()));
		tsqBean.setExchangeId(bbo.protocol() + "");

		// Trade fields are cleared so the quote bean carries none; then bid, ask, sizes and
		// centers are copied into the ticker's cache.
		resetTradeConditions(tsqBean);
		updateBBOCache(tsqBean);
	}
	
	public void updateQuote(TSQBean tsqBean, EQQuote quote, String ticker) {
		
		ticker = getRootSymbol(ticker);
		
		tsqBean.setTicker(ticker);
		tsqBean.setMessageType(TSQBean.TYPE_REGIONAL_QUOTE);
		tsqBean.setMsgSequence(quote.RTL());
		tsqBean.setBidPrice(parseFourDecimal(quote._bid));
		tsqBean.setAskPrice(parseFourDecimal(Double.valueOf(quote._ask)));
		tsqBean.setBidSize(quote._bidSize);
		tsqBean.setAskSize(quote._askSize);
		tsqBean.setCreationDateTime(timeStamp);
		String marketCenter = getEquityPlusExchangeCode(quote._mktCtr);
		tsqBean.setAskMarketCenter(marketCenter);
		tsqBean.setBidMarketCenter(marketCenter);
		tsqBean.setTradeQuoteTime(getFormattedTime(quote.MsgTime()));
		tsqBean.setExchangeId(quote.protocol() + "");
		
		// Regional quotes do not update the BBO cache, so trades keep pairing with the last
		// composite quote.
		resetTradeConditions(tsqBean);
		
	}

	public void updateTSQBBO(TSQBean tsqBean, EQBbo bbo, String ticker) {

		ticker = getRootSymbol(ticker);

		tsqBean.setTicker(ticker);
		tsqBean.setMessageType(TSQBean.TYPE_COMPOSITE_QUOTE);
		tsqBean.setMsgSequence(bbo.RTL());
		tsqBean.setBidPrice(parseFourDecimal(bbo._bid));
		tsqBean.setAskPrice(parseFourDecimal(Double.valueOf(bbo._ask)));
		tsqBean.setBidSize(bbo._bidSize);
		tsqBean.setAskSize(bbo._askSize);
		tsqBean.setAskMarketCenter(getEquityPlusExchangeCode(bbo._askMktCtr));
		tsqBean.setBidMarketCenter(getEquityPlusExchangeCode(bbo._bidMktCtr));
		tsqBean.setCreationDateTime(timeStamp);
		tsqBean.setTradeQuoteTime(getFormattedTime(bbo.MsgTime()));
		tsqBean.setExchangeId(bbo.protocol() + "");
		NTPUtility.formatTSQLimitUpDown(bbo.LimitUpDown(),tsqBean);

		resetTradeConditions(tsqBean);
		updateBBOCache(tsqBean);

	}

	public void updateImage(TSQBean tsqBean, Image image, String ticker) {
		
		ticker = getRootSymbol(ticker);
		
		tsqBean.setTicker(ticker);
		
	}
	
	private String getEquityPlusExchangeCode(String nasdaqExchangeCode) {
		
		// Codes containing ?? and empty codes become a single space; a null code throws a
		// NullPointerException at contains.
		if (nasdaqExchangeCode.contains("??") || nasdaqExchangeCode.length()<1) {
			return " ";
		} else {
			nasdaqExchangeCode = nasdaqExchangeCode.toUpperCase();
			HashMap<String, String> exchMap = ExchangeMapPopulator.getInstance().getExchangeMap();
			
			// Mapped codes are lower-cased and unmapped ones stay upper-cased. The checks below
			// ignore case, so d1 becomes D1, and if it is unmapped it still matches and returns d.
			if (exchMap.containsKey(nasdaqExchangeCode))
				nasdaqExchangeCode = exchMap.get(nasdaqExchangeCode).toLowerCase();
			
			if (nasdaqExchangeCode.equalsIgnoreCase("bb")) {
				return "v";
			} else if (nasdaqExchangeCode.equalsIgnoreCase("ob")) {
				return "u";
			} else if (nasdaqExchangeCode.equalsIgnoreCase("d1")	|| nasdaqExchangeCode.equalsIgnoreCase("d2")) {
				return "d";
			} else if (nasdaqExchangeCode.equalsIgnoreCase("XTSE")) {
				return "to";
			} else if (nasdaqExchangeCode.equalsIgnoreCase("XTSX")) {
				return "tv";
			}
		}
		//codes without a special mapping are returned as they are
		return nasdaqExchangeCode;
	}
	
	private void updateBBOCache(TSQBean tsqBean) {
		
		String ticker = tsqBean.getTicker();
		
		TSQBean cachedBean = getCachedBBOData(ticker);
		
		// Copies from the new bean into the cached one, the reverse direction of updateTrade.
		mapTSQBeans(tsqBean, cachedBean);
	
	}

	private TSQBean getCachedBBOData(String ticker) {
		// The cache is keyed by root symbol, so ABC/T and ABC share one entry.
		ticker = getRootSymbol(ticker);
		Map<String, TSQBean> cacheMap = TSQMessageQueue.getInstance().getTsqBBOCacheMap();
		TSQBean cachedBean = cacheMap.get(ticker);
		if (cachedBean == null) {
			cachedBean = new TSQBean();
			cacheMap.put(ticker, cachedBean);
		}
		
		return cachedBean;
	}
	
	/**
	 * Copies only bid and ask prices, sizes and market centers; trade fields, ticker and times in
	 * the target stay as they are.
	 */
	private void mapTSQBeans(TSQBean sourceBean, TSQBean targetBean) {
		targetBean.setBidPrice(sourceBean.getBidPrice());
		targetBean.setAskPrice(sourceBean.getAskPrice());
		targetBean.setBidSize(sourceBean.getBidSize());
		targetBean.setAskSize(sourceBean.getAskSize());
		targetBean.setAskMarketCenter(sourceBean.getAskMarketCenter());
		targetBean.setBidMarketCenter(sourceBean.getBidMarketCenter());
	}
	
	private void resetTradeConditions(TSQBean tsqBean) {
		
		// Nulls the trade price, size, market center and sequence.
		tsqBean.setTradePrice(null);
		tsqBean.setTradeSize(null);
		tsqBean.setTradeMarketCenter(null);
		tsqBean.setTradeSequence(null);
	}
	
	private Double parseFourDecimal(Double value) {
		// null passes through, and 12.345678 formats as 12.3457 and parses back. Under a locale
		// that formats with a comma, parseDouble fails and the unrounded value is returned.
		if (value == null) return value;
		try {
			return Double.parseDouble(df.format(value));
		} catch (NumberFormatException ne) {
			return value;
		}
		
	}
	
	private String getRootSymbol(String ticker) {
		if (NTPTickerValidator.isCanadianStock(ticker)) {
			ticker = NTPTickerValidator.getCanadianEQFormattedTicker(ticker);
		} else if (ticker.contains("/")) {
			try {
				ticker = ticker.substring(0, ticker.lastIndexOf("/"));
			} catch (Exception ex) {
				//intentionally kept empty
			}
		}
		return ticker;
	}
	
	private Integer getFormattedTime(long millis) {
		
		int[] time = QuoddMsg.timeHMSms(millis);
		// Builds HHMMSSmmm digits, so 09:30:05.123 gives 093005123 and the integer 93005123,
		// losing the leading zero. 99999999 is returned if parsing fails.
		String strTime = String.format("%02d%02d%02d%03d", time[0],
				time[1], time[2], time[3]);
		Integer intTime = new Integer(99999999);
		try {
			 intTime = Integer.parseInt(strTime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return intTime;
	}

}
