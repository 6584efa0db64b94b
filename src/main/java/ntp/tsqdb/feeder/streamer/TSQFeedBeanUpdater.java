/*
 * Fills a TSQBean from one Quodd feed message (trade, regional quote, composite BBO or
 * market-maker BBO), first turning the feed ticker into its root symbol, mapping market center
 * codes, rounding prices to four decimals and turning the message time into an HHmmssSSS integer.
 * Quote and BBO updates copy their bid/ask fields into a per-ticker cached bean kept in
 * TSQFeedMessageQueue. Trade updates copy the cached bid/ask back onto the trade bean. A trade
 * therefore carries only the quote values that reached the cache before it; otherwise it gets
 * those of a newly created, empty cached bean.
 */
package ntp.tsqdb.feeder.streamer;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ntp.equity.helper.NTPTickerValidator;
import ntp.tsq.util.TSQConditionCodeGenerator;
import ntp.tsqdb.bean.TSQBean;
import ntp.util.ExchangeMapPopulator;

public class TSQFeedBeanUpdater {

	/**
	 * Captured once in the constructor, so every bean this instance fills gets the same creation
	 * time rather than a per-message time.
	 */
	private Timestamp timeStamp;

	/**
	 * Written as the trade cancel indicator: 0 when the trade is a cancel, 1 otherwise.
	 */
	private static final Short CANCELLED_TRADE = new Short("0");
	private static final Short NON_CANCELLED_TRADE = new Short("1");

	/**
	 * getRootSymbol rewrites these markers as suffixes, e.g. "ABC.CA/TO" becomes "ABC.T" and
	 * "XYZ.CA/TV" becomes "XYZ.V".
	 */
	public final static String TORONTO_TSX_IDENTIFIER = ".CA/TO";
	public final static String VENTURE_TSX_IDENTIFIER = ".CA/TV";
	public final static String TORONTO_TSX_SUFFIX = ".T";
	public final static String VENTURE_TSX_SUFFIX = ".V";

	public TSQFeedBeanUpdater() {

		Date date = new Date();
		long today = date.getTime();
		this.timeStamp = new Timestamp(today);
	}

	private static HashMap<String, Set<String>> tradeTickerMap = new HashMap<String, Set<String>>();
	private static long tradeCount = 0;

	/**
	 * If the ticker cannot be normalized, the bean is left untouched and the method returns before
	 * any field is set.
	 */
	public void updateTrade(final TSQBean tsqBean, final EQTrade trade,
			String ticker) {
		try {
			ticker = getRootSymbol(ticker);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		tsqBean.setTicker(ticker);
		tsqBean.setMessageType(TSQBean.TYPE_TRADE);

		// equity plus requires exchange code
		// which can only be derived from the quodd exchange code
		// in this case _mktCtr.
		tsqBean.setTradeMarketCenter(getEquityPlusExchangeCode(trade._mktCtr));

		tsqBean.setTradePrice(resizePrice(trade._trdPrc));

		tsqBean.setTradeSize(trade._trdVol);

		tsqBean.setTradeSequence(trade._trdID);
		NTPTickerValidator validator = new NTPTickerValidator();

		String tradeQuoteCondition = null;
		if (validator.isCanadianTicker(ticker))
			tradeQuoteCondition = TSQConditionCodeGenerator
					.generateCanadianConditionCode(trade._setlType,
							trade._rptType, trade._rptDetail, trade._rptFlags);
		else
			tradeQuoteCondition = TSQConditionCodeGenerator.generateConditionCode(trade._setlType, trade._rptType, trade._rptDetail, trade._rptFlags);
		// The message sequence and the rtl field both take the same RTL() value.
		tsqBean.setMsgSequence(trade.RTL());
		// vwap
		tsqBean.setVwap(trade.vwap(4));
		tsqBean.setTradeQuoteCondCode1(tradeQuoteCondition);
		tsqBean.setCreationDateTime(timeStamp);

		if (trade.IsCxl()) {
			tsqBean.setTradeCancelIndicator(CANCELLED_TRADE);
		} else {
			tsqBean.setTradeCancelIndicator(NON_CANCELLED_TRADE);
		}

		/*
		 * tradeQuoteTime calculate, formatted as HHmmssSSS from the message
		 * time.
		 */
		tsqBean.setTradeQuoteTime(getFormattedTime(trade.MsgTime()));

		tsqBean.setRtl(trade.RTL());

		System.out.println("trd:" + ticker + " "
				+ tsqBean.getTradeMarketCenter() + " " + trade.RTL());

		/**
		 * Now pick tsqBBOCache and map the cached values to tsqBean i.e all
		 * values of Bid and Ask. tsqBBOcache ----> (Ticker -> tsqBean) tsqBean
		 * ----> Actual Data for one ticker for one message but aggregate fields
		 * for example get Ask from tsqbean and bid from bbocache map together
		 * for one
		 */
		TSQBean cachedBean;
		try {
			cachedBean = getCachedBBOData(ticker);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The cached bean is the source here, so its bid/ask prices, sizes and market centers
		// overwrite those on the trade bean.
		mapTSQBeans(cachedBean, tsqBean);

	}

	private static HashMap<String, Set<String>> quoteTickerMap = new HashMap<String, Set<String>>();
	private static long quoteCount = 0;

	/**
	 * Only tickers whose root symbol contains ".T" or ".V" anywhere push these regional bid/ask
	 * values into the BBO cache. Other tickers rely on composite BBO messages for that.
	 */
	public void updateQuote(final TSQBean tsqBean, final EQQuote quote,
			String ticker) {

		try {
			ticker = getRootSymbol(ticker);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		tsqBean.setTicker(ticker);

		// message type is set to regional quote
		tsqBean.setMessageType(TSQBean.TYPE_REGIONAL_QUOTE);

		tsqBean.setMsgSequence(quote.RTL());

		// Regional quotes always get the fixed value 502 for exchange sequence and session id, and
		// a correction indicator of 0.
		tsqBean.setExchangeSequence(502);
		tsqBean.setExchangeSessionID(502);
		tsqBean.setTradeCorrectionIndicator((short) 0);

		tsqBean.setBidPrice(resizePrice(quote._bid));
		tsqBean.setAskPrice(resizePrice(quote._ask));
		tsqBean.setBidSize(quote._bidSize);
		tsqBean.setAskSize(quote._askSize);

		tsqBean.setCreationDateTime(timeStamp);

		// A regional quote has a single market center, so it is written to both the bid and the
		// ask side.
		String marketCenter = getEquityPlusExchangeCode(quote._mktCtr);
		tsqBean.setAskMarketCenter(marketCenter);
		tsqBean.setBidMarketCenter(marketCenter);
		/* keep the vendor id */
		tsqBean.setExchangeId(quote.protocol() + "");

		/*
		 * tradeQuoteTime calculate
		 */
		tsqBean.setTradeQuoteTime(getFormattedTime(quote.MsgTime()));

		tsqBean.setRtl(quote.RTL());

		// setting all the trade conditions to null on a quote update
		resetTradeConditions(tsqBean);

		// only Canadian (.T / .V) tickers update the BBO cache from regional
		// quotes
		if (ticker.indexOf(".T") != -1 || ticker.indexOf(".V") != -1)
			updateBBOCache(tsqBean);

	}

	private static HashMap<String, Set<String>> bboTickerMap = new HashMap<String, Set<String>>();
	private static long bboCount = 0;

	/**
	 * Unlike a regional quote, the composite BBO carries separate bid and ask market centers. It
	 * always refreshes the BBO cache for the ticker.
	 */
	public void updateTSQBBO(final TSQBean tsqBean, final EQBbo bbo,
			String ticker) {

		try {
			ticker = getRootSymbol(ticker);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		tsqBean.setTicker(ticker);
		tsqBean.setMessageType(TSQBean.TYPE_COMPOSITE_QUOTE);

		tsqBean.setBidPrice(resizePrice(bbo._bid));
		tsqBean.setAskPrice(resizePrice(bbo._ask));
		tsqBean.setBidSize(bbo._bidSize);
		tsqBean.setAskSize(bbo._askSize);

		tsqBean.setAskMarketCenter(getEquityPlusExchangeCode(bbo._askMktCtr));
		tsqBean.setBidMarketCenter(getEquityPlusExchangeCode(bbo._bidMktCtr));

		tsqBean.setCreationDateTime(timeStamp);

		tsqBean.setTradeQuoteTime(getFormattedTime(bbo.MsgTime()));

		tsqBean.setRtl(bbo.RTL());
		// setting all the trade conditions to null on a quote update
		resetTradeConditions(tsqBean);
		// Must come after resetTradeConditions, which nulls condition code 1; swapping the two
		// would drop the limit up/down value.
		tsqBean.setTradeQuoteCondCode1(bbo.LimitUpDown());

		// wrappingup, updating the bbocache
		updateBBOCache(tsqBean);

	}

	/**
	 * Market-maker BBO values always get "u" as both market centers, the same code
	 * replaceMarketCenter gives to "ob".
	 */
	public void updateTSQEqBboMM(final TSQBean tsqBean, final EQBboMM eBboMM,
			String ticker) {

		try {
			ticker = getRootSymbol(ticker);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		tsqBean.setTicker(ticker);
		tsqBean.setMessageType(TSQBean.TYPE_COMPOSITE_QUOTE);

		tsqBean.setBidPrice(resizePrice(eBboMM._bid));
		tsqBean.setAskPrice(resizePrice(eBboMM._ask));
		tsqBean.setBidSize(eBboMM._bidSize);
		tsqBean.setAskSize(eBboMM._askSize);

		tsqBean.setAskMarketCenter("u");
		tsqBean.setBidMarketCenter("u");

		tsqBean.setCreationDateTime(timeStamp);

		tsqBean.setTradeQuoteTime(getFormattedTime(eBboMM.MsgTime()));

		tsqBean.setRtl(eBboMM.RTL());
		// setting all the trade conditions to null on a quote update
		resetTradeConditions(tsqBean);

		// wrappingup, updating the bbocache
		updateBBOCache(tsqBean);

	}

	/**
	 * Only the ticker is set. getRootSymbol is not wrapped here, so an exception from it reaches
	 * the caller.
	 */
	public void updateImage(final TSQBean tsqBean, final Image image,
			String ticker) {
		tsqBean.setTicker(getRootSymbol(ticker));
	}

	/**
	 * A code containing "??" becomes a single space. The code is then upper-cased and looked up in
	 * the exchange map; a hit yields the mapped value in lower case, and a miss keeps the
	 * upper-cased input. Example: "d1" missing from the map stays "D1", and replaceMarketCenter
	 * turns it into "d".
	 */
	private String getEquityPlusExchangeCode(String nasdaqExchangeCode) {
		String exchCode = "";
		if (nasdaqExchangeCode.contains("??")) {
			nasdaqExchangeCode = " ";
		}
		nasdaqExchangeCode = nasdaqExchangeCode.toUpperCase();
		HashMap<String, String> exchgMap = ExchangeMapPopulator.getInstance()
				.getExchangeMap();

		if (exchgMap.containsKey(nasdaqExchangeCode)) {
			exchCode = exchgMap.get(nasdaqExchangeCode).toLowerCase();
		} else {
			exchCode = nasdaqExchangeCode;
		}
		exchCode = replaceMarketCenter(exchCode);
		return exchCode;
	}

	/**
	 * Case-insensitive remapping of a few codes; any other value, including null, is returned
	 * unchanged.
	 */
	private String replaceMarketCenter(String marketCenter) {

		if (marketCenter == null)
			return marketCenter;
		if (marketCenter.equalsIgnoreCase("D1")
				|| marketCenter.equalsIgnoreCase("D2"))
			marketCenter = "d";
		else if (marketCenter.equalsIgnoreCase("bb"))
			marketCenter = "v";
		else if (marketCenter.equalsIgnoreCase("ob"))
			marketCenter = "u";

		/*
		 * XTSE values representing TSX and XTSX values representing TSX Venture
		 */
		else if (marketCenter.equalsIgnoreCase("XTSE"))
			marketCenter = "to";
		else if (marketCenter.equalsIgnoreCase("XTSX")) {
			marketCenter = "tv";
		}

		return marketCenter;
	}

	/*
	 * This method will copy the Bid/Ask values of the given tsqBean into the
	 * cached bean held in TSQFeedMessageQueue for the same ticker.
	 */
	private void updateBBOCache(final TSQBean tsqBean) {

		// The direction is the reverse of updateTrade: the incoming quote bean is the source and
		// the cached bean is the target.
		String ticker = tsqBean.getTicker();

		TSQBean cachedBean;
		try {
			cachedBean = getCachedBBOData(ticker);
			mapTSQBeans(tsqBean, cachedBean);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Normalizes the ticker again so callers may pass either a feed ticker or a root symbol. On
	 * first use it stores a new empty bean, so later updates mutate that same shared instance.
	 */
	private TSQBean getCachedBBOData(String ticker) throws Exception {
		ticker = getRootSymbol(ticker);

		Map<String, TSQBean> cacheMap = TSQFeedMessageQueue.getInstance()
				.getTsqBBOCacheMap();

		TSQBean cachedBean = cacheMap.get(ticker);

		if (cachedBean == null) {
			cachedBean = new TSQBean();
			cacheMap.put(ticker, cachedBean); // first time

		}

		return cachedBean;
	}

	/**
	 * Copies exactly six fields (bid/ask price, size and market center); trade fields, times and
	 * sequences on the target are left as they were.
	 */
	private void mapTSQBeans(TSQBean sourceBean, TSQBean targetBean) {

		targetBean.setBidPrice(sourceBean.getBidPrice());
		targetBean.setAskPrice(sourceBean.getAskPrice());
		targetBean.setBidSize(sourceBean.getBidSize());
		targetBean.setAskSize(sourceBean.getAskSize());

		targetBean.setAskMarketCenter(sourceBean.getAskMarketCenter());
		targetBean.setBidMarketCenter(sourceBean.getBidMarketCenter());

	}

	/**
	 * Quote updates reuse trade-bearing fields of the bean, so these are nulled to keep a quote
	 * row from carrying stale trade data.
	 */
	private void resetTradeConditions(TSQBean tsqBean) {
		tsqBean.setTradeQuoteCondCode1(null);

		tsqBean.setTradePrice(null);
		tsqBean.setTradeSize(null);
		tsqBean.setTradeMarketCenter(null);
	}

	/**
	 * Canadian tickers have their exchange marker replaced by a suffix. Any other ticker is cut at
	 * its last "/", e.g. "ABC/X/Y" becomes "ABC/X" and "ABC" stays "ABC". A null ticker fails in
	 * isCanadianStock.
	 */
	private String getRootSymbol(String ticker) {

		/*
		 * For Canadian Tickers we have custom handling to add Rootsymbol e.g
		 * .T. and .V
		 */
		if (isCanadianStock(ticker)) {

			if (ticker.indexOf(TORONTO_TSX_IDENTIFIER) != -1) {
				ticker = ticker.replace(TORONTO_TSX_IDENTIFIER, TORONTO_TSX_SUFFIX);
			} else {
				ticker = ticker.replace(VENTURE_TSX_IDENTIFIER, VENTURE_TSX_SUFFIX);
			}
		} else {
			try {
				if (ticker.contains("/"))
					ticker = ticker.substring(0, ticker.lastIndexOf("/"));
			}

			catch (Exception e) {
				System.out.print(" getRootSymbol : -Ticker is - " + ticker);
				e.printStackTrace();

			}

		}
		return ticker;
	}

	public static boolean isCanadianStock(String ticker) {

		if (ticker.indexOf(TORONTO_TSX_IDENTIFIER) != -1
				|| ticker.indexOf(VENTURE_TSX_IDENTIFIER) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * timeHMSms returns hour, minute, second and millisecond. Example: 09:30:05.123 gives
	 * "093005123", parsed as 93005123 with the leading zero lost. If parsing fails, 99999999 is
	 * returned.
	 */
	private Integer getFormattedTime(long millis) {

		int[] time = QuoddMsg.timeHMSms(millis);

		String strTime = String.format("%02d%02d%02d%03d", time[0], time[1],
				time[2], time[3]);

		Integer intTime = new Integer(99999999);
		try {
			intTime = Integer.parseInt(strTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intTime;
	}

	/**
	 * DecimalFormat "#.0000" rounds half-even to four decimals, e.g. 12.345678 gives "12.3457". A
	 * null price makes format throw; the exception is caught and null is returned unchanged. If
	 * the default locale uses a comma separator, the parse fails and the unrounded price is
	 * returned.
	 */
	private Double resizePrice(Double price) {
		try {
			try {
				final DecimalFormat df = new DecimalFormat("#.0000");
				price = Double.parseDouble(df.format(price));
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		} catch (Throwable e) {
			return price;
		}

		return price;
	}

}
