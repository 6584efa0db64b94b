/*
 * Turns market-data feed messages into QTCPDMessageBean updates for three kinds of ticker: indices
 * ("I:" prefix), bonds ("B:" prefix) and mutual funds (everything else). Each public handler first
 * fills the caller's bean from the message. It then exchanges fields with a per-ticker bean held
 * in the shared subscription map of IndicesMFQTMessageQueue, so values missing from one message
 * are backfilled from earlier ones. Bond handlers end by putting the merged bean on the bonds
 * writer queue. Index and fund handlers leave the bean with the caller.
 */
package ntp.indicesmf.streamer;

import QuoddFeed.msg.BONDQuote;
import QuoddFeed.msg.BONDTrade;
import QuoddFeed.msg.FUNDnav;
import QuoddFeed.msg.IDXSummary;
import QuoddFeed.msg.IDXValue;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.util.DateTimeUtility;

public class IndicesMFQTMessageBeanUpdater {

	/**
	 * Handles a full snapshot; a null ticker leaves the bean untouched, and the prefix of tkr
	 * decides which message fields are read.
	 */
	public void updateImage(QTCPDMessageBean qtCPDMessageBean, Image msg, String tkr) {

		if (tkr != null) {

			qtCPDMessageBean.setTicker(tkr);
			qtCPDMessageBean.setSystemTicker(tkr);
			if (tkr.startsWith("I:")) {

				qtCPDMessageBean.setOpenPrice(msg._open);
				qtCPDMessageBean.setDayHigh(msg._high);
				qtCPDMessageBean.setDayLow(msg._low);
				qtCPDMessageBean.setLastClosedPrice(msg._close);
				qtCPDMessageBean.setChangePrice(msg._netChg);
				qtCPDMessageBean.setPercentChange(msg._pctChg);

				qtCPDMessageBean.setAskPrice(msg._ask);
				qtCPDMessageBean.setBidPrice(msg._bid);
				// The last price depends on the ticker suffix; see getIndiciesLastPrice.
				qtCPDMessageBean.setLastPrice(getIndiciesLastPrice(msg, tkr));
				qtCPDMessageBean.setExchangeId(msg.protocol() + "");
				qtCPDMessageBean.setExchangeCode(getExchangeCode(msg.protocol()));

				System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker: " + qtCPDMessageBean.getTicker()
						+ " last = " + qtCPDMessageBean.getLastPrice() + ", close = " + qtCPDMessageBean.getLastClosedPrice()
						+ ", open = " + qtCPDMessageBean.getOpenPrice() + " pri market " + msg._priMktCtr + " prot ID: "
						+ qtCPDMessageBean.getExchangeId() + ": " + getExchangeCode(msg.protocol()));

				updateIndexSummaryCache(qtCPDMessageBean, tkr);
				updateIndexValueCache(qtCPDMessageBean, tkr);
			} else if (tkr.startsWith("B:")) {
				qtCPDMessageBean.setBidPrice(msg._bid);
				qtCPDMessageBean.setAskPrice(msg._ask);
				qtCPDMessageBean.setBidSize(msg._bidSize);
				qtCPDMessageBean.setAskSize(msg._askSize);
				String askXcgCode = msg._askMktCtr;
				// An empty market-center string becomes a single space; getExchangeCode(String)
				// returns a space unchanged.
				askXcgCode = askXcgCode.length() < 1 ? " " : askXcgCode;

				String bidXcgCode = msg._bidMktCtr;
				bidXcgCode = bidXcgCode.length() < 1 ? " " : bidXcgCode;

				String lastXcgCode = msg._priMktCtr;
				lastXcgCode = lastXcgCode.length() < 1 ? " " : lastXcgCode;

				qtCPDMessageBean.setAskExchangeCode(getExchangeCode(askXcgCode));
				qtCPDMessageBean.setBidExchangeCode(getExchangeCode(bidXcgCode));
				qtCPDMessageBean.setMarketCenter(getExchangeCode(lastXcgCode));

				qtCPDMessageBean.setLastPrice(msg._trdPrc);
				qtCPDMessageBean.setLastTradeVolume(msg._trdVol);
				qtCPDMessageBean.setVolume(msg._acVol);

				qtCPDMessageBean.setDayHigh(msg._high);
				qtCPDMessageBean.setDayLow(msg._low);
				qtCPDMessageBean.setVWAP(msg._vwap + "");

				qtCPDMessageBean.setChangePrice(msg._netChg);
				qtCPDMessageBean.setPercentChange(msg._pctChg);
				qtCPDMessageBean.setExchangeCode("ARCA Bonds");
				qtCPDMessageBean.setExchangeId(msg.protocol() + "");
				// Runs before updateTradeCache, so the trade time, date and trade-date fields
				// copied into the cache reflect this snapshot.
				DateTimeUtility.getDefaultInstance().processDate(qtCPDMessageBean, msg._trdTime);

				// Trade and quote fields go into the same cached bean per ticker, because both
				// helpers use getCachedBean.
				updateTradeCache(qtCPDMessageBean, tkr);
				updateQuoteCache(qtCPDMessageBean, tkr);
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker: " + qtCPDMessageBean.getTicker()
						+ " last = " + qtCPDMessageBean.getLastPrice() + ", close = " + qtCPDMessageBean.getLastClosedPrice()
						+ ", open = " + qtCPDMessageBean.getOpenPrice() + " pri market " + msg._priMktCtr + " prot ID: "
						+ qtCPDMessageBean.getExchangeId() + ": " + getExchangeCode(msg.protocol()));
				// Only the bond branch queues the bean; index and fund snapshots are only cached
				// or logged.
				IndicesMFQTMessageQueue.getInstance().getBondsWriterQueue().add(tkr, qtCPDMessageBean);
			} else {
				// Fund snapshots read the _fund* fields and touch no cache, so a zero here is not
				// backfilled.
				qtCPDMessageBean.setLastPrice(msg._fundNav);
				qtCPDMessageBean.setAskPrice(msg._fundPrc);
				qtCPDMessageBean.setLastClosedPrice(msg._fundClose);
				qtCPDMessageBean.setChangePrice(msg._fundNetChg);
				qtCPDMessageBean.setPercentChange(msg._fundPctChg);
				int protocol = msg.protocol();
				qtCPDMessageBean.setExchangeId(protocol + "");
				// The stored exchange code is always the protocol-70 label, while the log line
				// below prints the label for the message's own protocol, which may be "N.A".
				String lastXcgCode = getExchangeCode(70);
				qtCPDMessageBean.setExchangeCode(lastXcgCode);
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker: " + qtCPDMessageBean.getTicker()
						+ " last = " + qtCPDMessageBean.getLastPrice() + ", close = " + qtCPDMessageBean.getLastClosedPrice()
						+ ", open = " + qtCPDMessageBean.getOpenPrice() + " pri market " + msg._priMktCtr + " prot ID: "
						+ qtCPDMessageBean.getExchangeId() + ": " + getExchangeCode(msg.protocol()));
			}

		}

	}

	/**
	 * Chooses which Image field counts as "last" from the ticker suffix, e.g. "I:XYZ.IV" reads
	 * _ETPIntraDay and "I:XYZ" with no listed suffix reads _value. Any exception gives 0.0, which
	 * mapIndexSummaryBean then treats as absent, keeping the cached last.
	 */
	private double getIndiciesLastPrice(Image msg, String tkr) {
		double last = 0.0;
		try {
			if (tkr.endsWith(".IV")) {
				last = msg._ETPIntraDay;

			} else if (tkr.endsWith(".NV")) {
				last = msg._ETPNav;

			} else if (tkr.endsWith(".EU")) {
				last = msg._ETPEstCashPCU;

			} else if (tkr.endsWith(".TC")) {

				last = msg._ETPTotCashPCU;
			} else if (tkr.endsWith(".DV")) {
				last = msg._ETPDividend;
			} else if (tkr.endsWith(".SO")) {
				last = msg._ETPSharesOut;
			} else {
				last = msg._value;

			}
		} catch (Exception e) {
		}
		return last;
	}

	/**
	 * Copies the incoming index bean into the per-ticker cached bean via mapIndexSummaryBean.
	 */
	private void updateIndexValueCache(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cacheIndexValueBean = getCachedBean(tkr);
		mapIndexSummaryBean(qtCPDMessageBean, cacheIndexValueBean, tkr);
	}

	/**
	 * Copies from the first bean to the second. Ticker, open, high, low, change and percent change
	 * are always overwritten. Ask, bid and last are copied only when non-zero, so a message
	 * lacking them keeps the earlier values. The same method runs in both directions: message to
	 * cache, and cache to message.
	 */
	private void mapIndexSummaryBean(QTCPDMessageBean qtCPDMessageBean, QTCPDMessageBean cacheIndexSummaryBean, String tkr) {
		cacheIndexSummaryBean.setTicker(qtCPDMessageBean.getTicker());
		cacheIndexSummaryBean.setSystemTicker(qtCPDMessageBean.getTicker());
		cacheIndexSummaryBean.setOpenPrice(qtCPDMessageBean.getOpenPrice());
		
		cacheIndexSummaryBean.setDayHigh(qtCPDMessageBean.getDayHigh());
		cacheIndexSummaryBean.setChangePrice(qtCPDMessageBean.getChangePrice());

		cacheIndexSummaryBean.setDayLow(qtCPDMessageBean.getDayLow());
		cacheIndexSummaryBean.setPercentChange(qtCPDMessageBean.getPercentChange());

		if (qtCPDMessageBean.getAskPrice() != 0) {
			cacheIndexSummaryBean.setAskPrice(qtCPDMessageBean.getAskPrice());
		}

		if (qtCPDMessageBean.getBidPrice() != 0) {
			cacheIndexSummaryBean.setBidPrice(qtCPDMessageBean.getBidPrice());
		}
	
		if (qtCPDMessageBean.getLastPrice() != 0) {
			cacheIndexSummaryBean.setLastPrice(qtCPDMessageBean.getLastPrice());
		}
	}

	/**
	 * Swaps close and exchange code between the incoming bean and the cache via
	 * mapIndexValueBeans.
	 */
	private void updateIndexSummaryCache(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cachedIndexSummaryBean = getCachedBean(tkr);
		mapIndexValueBeans(qtCPDMessageBean, cachedIndexSummaryBean, tkr);

	}

	/**
	 * Two-way merge keyed on the first bean. If its close is non-zero it goes to the second bean;
	 * otherwise it takes the second bean's close. For example, close 0 with a cached close of
	 * 101.5 leaves both at 101.5. Exchange code follows the same rule, with null or empty counting
	 * as missing.
	 */
	private void mapIndexValueBeans(QTCPDMessageBean qtCPDMessageBean, QTCPDMessageBean cachedIndexValueBean, String tkr) {
		cachedIndexValueBean.setTicker(qtCPDMessageBean.getTicker());
		cachedIndexValueBean.setSystemTicker(qtCPDMessageBean.getTicker());

		double close = qtCPDMessageBean.getLastClosedPrice();

		if (close != 0) {
			cachedIndexValueBean.setLastClosedPrice(close);
		} else {
			qtCPDMessageBean.setLastClosedPrice(cachedIndexValueBean.getLastClosedPrice());
		}

		String exchangeCode = qtCPDMessageBean.getExchangeCode();
		if (exchangeCode == null || exchangeCode.length() <= 0) {
			qtCPDMessageBean.setExchangeCode(cachedIndexValueBean.getExchangeCode());
		} else {
			cachedIndexValueBean.setExchangeCode(exchangeCode);
		}

		
	}

	/**
	 * Returns false only for discarded messages. It returns true even when an exception is caught
	 * part-way, so the bean may then be partly filled.
	 */
	public boolean onUpdateMutualFunds(QTCPDMessageBean qtCPDMessageBean, String tkr, FUNDnav msg) {

		try {
			//Skip NAV messages that do not have flag bit 4 set
			if((msg._flags & 4) != 4) {
				Date d = new Date();
				System.out.println(new Timestamp(d.getTime()) + " Mf discarded: " + tkr + " last:" + msg._nav 
						+" _distroType:" + msg._distroType + " _flags: " + msg._flags+ " totalCashDist : " + msg._totalCashDist + " exDate: " + msg._exDate);
				return false;
			}
			qtCPDMessageBean.setSystemTicker(tkr);
			qtCPDMessageBean.setTicker(tkr);
			qtCPDMessageBean.setLastPrice(msg._nav);
			qtCPDMessageBean.setAskPrice(msg._price);
			qtCPDMessageBean.setLastClosedPrice(msg._close);
			qtCPDMessageBean.setChangePrice(msg._netChg);
			qtCPDMessageBean.setPercentChange(msg._pctChg);
			qtCPDMessageBean.setExchangeId(msg.protocol() + "");
			String lastXcgCode = getExchangeCode(70);
			qtCPDMessageBean.setExchangeCode(lastXcgCode);
            Date d = new Date();
			System.out.println(new Timestamp(d.getTime()) + " Mf updates: " + tkr + " last:" + msg._nav + " ask: " + msg._price  
					+  " close: " + msg._close 
					+  " net chg :" + msg._netChg + " pct chg: " + msg._pctChg+" prot:" + msg.protocol()
					 +" _distroType:" + msg._distroType + " _flags: " + msg._flags);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success or after a caught exception; the caller cannot tell the two apart.
		return true;
		
	}

	/**
	 * The only IDXSummary field read is the protocol; the other values come from what the bean
	 * already holds plus the cache.
	 */
	public void onUpdateIndices(QTCPDMessageBean qtCPDMessageBean, String tkr, IDXSummary msg) {
		qtCPDMessageBean.setTicker(tkr);
		qtCPDMessageBean.setSystemTicker(tkr);

		qtCPDMessageBean.setExchangeId(msg.protocol() + "");
		// Order matters: close and exchange code are reconciled with the cache first. Then
		// mergeIndexValueData copies cached open, high, low and changes into the bean, and copies
		// ask, bid and last only where the cache holds non-zero values.
		updateIndexSummaryCache(qtCPDMessageBean, tkr);
		mergeIndexValueData(qtCPDMessageBean, tkr);

	}

	private void mergeIndexValueData(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cachedIndexSummaryBean = getCachedBean(tkr);
		mapIndexSummaryBean(cachedIndexSummaryBean, qtCPDMessageBean, tkr);

	}

	/**
	 * Unlike the summary handler, this sets open, high, low and a calc-method–dependent price
	 * before merging with the cache.
	 */
	public void onUpdateIndices(QTCPDMessageBean qtCPDMessageBean, String tkr, IDXValue msg) {
		qtCPDMessageBean.setSystemTicker(tkr);
		qtCPDMessageBean.setTicker(tkr);
		qtCPDMessageBean.setOpenPrice(msg._open);

		qtCPDMessageBean.setDayHigh(msg._high);
		qtCPDMessageBean.setDayLow(msg._low);

		String calcMeth = msg.calcMethod();
		// May set last, ask or bid; which ones depends on the ETP flags and the calc method.
		updateLastConditionaly(qtCPDMessageBean, msg, calcMeth);

		qtCPDMessageBean.setChangePrice(msg._netChg);
		qtCPDMessageBean.setPercentChange(msg._pctChg);
		qtCPDMessageBean.setExchangeId(msg.protocol() + "");

		// Three steps in this order: push the message's values into the cache, reconcile close and
		// exchange code with the cache as the first bean, then copy the cache back. For example,
		// if calc method is "ASK" and no ETP flag is set, last stays zero here. Step one then
		// keeps the cached last, and step three restores it into the bean.
		updateIndexValueCache(qtCPDMessageBean, tkr);
		mergeIndexSummaryData(qtCPDMessageBean, tkr);
		mergeIndexValueData(qtCPDMessageBean, tkr);

	}

	/**
	 * Starts from dVal() and replaces it with the first ETP field whose flag is set, also storing
	 * it as last. The calc method then routes the value, e.g. "BID" with no ETP flag sets only the
	 * bid to dVal(). ETP with "ASK" sets both last and ask. Any other method adds nothing.
	 */
	private void updateLastConditionaly(QTCPDMessageBean qtCPDMessageBean, IDXValue msg, String calcMeth) {
		double val = msg.dVal();

		if (msg.IsETPDividend()) {
			val = msg.ETPDividend();
			qtCPDMessageBean.setLastPrice(val);
		} else if (msg.IsETPEstimatedCashPCU()) {
			val = msg.ETPEstimatedCashPCU();
			qtCPDMessageBean.setLastPrice(val);
		} else if (msg.IsETPIntradayValue()) {
			val = msg.ETPIntradayValue();
			qtCPDMessageBean.setLastPrice(val);
		} else if (msg.IsETPNetAssetValue()) {
			val = msg.ETPNetAssetValue();
			qtCPDMessageBean.setLastPrice(val);
		} else if (msg.IsETPSharesOutstanding()) {
			val = msg.ETPSharesOutstanding();
			qtCPDMessageBean.setLastPrice(val);
		} else if (msg.IsETPTotalCashPCU()) {
			val = msg.ETPTotalCashPCU();
			qtCPDMessageBean.setLastPrice(val);
		}

		
		// Matching is exact and case-sensitive; an unmatched method leaves ask and bid untouched.
		if(calcMeth.equals("LAST")){
			qtCPDMessageBean.setLastPrice(val);
		}else if(calcMeth.equals("ASK")){
			qtCPDMessageBean.setAskPrice(val);
		}else if(calcMeth.equals("BID")){
			qtCPDMessageBean.setBidPrice(val);
		}
	
	}

	/**
	 * The cache is the first argument here, so a non-zero cached close overrides the bean's close,
	 * and a non-empty cached exchange code overrides the bean's code.
	 */
	private void mergeIndexSummaryData(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cachedIndexValueBean = getCachedBean(tkr);
		mapIndexValueBeans(cachedIndexValueBean, qtCPDMessageBean, tkr);
	}

	/**
	 * Creates and stores an empty bean the first time a ticker is seen, so callers never get null.
	 * Every cache helper shares this single bean per ticker.
	 */
	private QTCPDMessageBean getCachedBean(String tkr) {
		Map<String, QTCPDMessageBean> qtMap = IndicesMFQTMessageQueue.getInstance().getSubsData();
		QTCPDMessageBean cachedBean = qtMap.get(tkr);
		if (cachedBean == null) {
			cachedBean = new QTCPDMessageBean();
			qtMap.put(tkr, cachedBean);
		}
		return cachedBean;
	}

	/**
	 * Maps a protocol number to a display label; unlisted protocols give "N.A".
	 */
	private String getExchangeCode(int protocol) {
		switch (protocol) {
		case 39:
			return "NASDAQ Index";
		case 40:
			return "INDEX NASDAQ (GIDS)";
		case 41:
			return "INDEX NYSE GIF";
		case 42:
			return "INDEX CBOE";
		case 47:
			return "INDEX Dow Jones";
		case 46:
			return "INDEX S&P";
		case 50:
			return "INDEX OPRA";
		case 70:
			return "NASDAQ Mutual Funds";
		}
		return "N.A";
	}

	/**
	 * The ask and bid yields are stored in OpenPriceRange1 and OpenPriceRange2. A quote has a
	 * single market center, so the ask and bid exchange codes get the same value.
	 */
	public void onUpdateBondQuote(QTCPDMessageBean qtCPDMessageBean, String tkr, BONDQuote msg) {
		qtCPDMessageBean.setSystemTicker(tkr);
		qtCPDMessageBean.setTicker(tkr);
		qtCPDMessageBean.setBidPrice(msg._bid);
		qtCPDMessageBean.setAskPrice(msg._ask);
		qtCPDMessageBean.setBidSize(msg._bidSize);
		qtCPDMessageBean.setAskSize(msg._askSize);
		qtCPDMessageBean.setOpenPriceRange1(msg._askYield);
		qtCPDMessageBean.setOpenPriceRange2(msg._bidYield);

		String exgCode = msg._mktCtr;
		exgCode = exgCode.length() < 1 ? " " : exgCode;
		qtCPDMessageBean.setAskExchangeCode(getExchangeCode(exgCode));
		qtCPDMessageBean.setBidExchangeCode(getExchangeCode(exgCode));

		qtCPDMessageBean.setExchangeId(msg.protocol() + "");
		// The quote is cached before trade fields are pulled from the cache, so the queued bean
		// carries this quote plus the latest cached trade.
		updateQuoteCache(qtCPDMessageBean, tkr);

		mergeTradeData(qtCPDMessageBean, tkr);
		IndicesMFQTMessageQueue.getInstance().getBondsWriterQueue().add(tkr, qtCPDMessageBean);
	}

	/**
	 * Mirror of onUpdateBondQuote: trade fields go into the cache, then cached quote fields are
	 * copied back before queuing.
	 */
	public void onUpdateBondTrade(QTCPDMessageBean qtCPDMessageBean, String tkr, BONDTrade msg) {
		qtCPDMessageBean.setLastPrice(msg._trdPrc);
		qtCPDMessageBean.setSystemTicker(tkr);
		qtCPDMessageBean.setTicker(tkr);

		qtCPDMessageBean.setLastTradeVolume(msg._trdVol);
		qtCPDMessageBean.setVolume(msg._acVol);

		qtCPDMessageBean.setDayHigh(msg._high);
		qtCPDMessageBean.setDayLow(msg._low);
		qtCPDMessageBean.setVWAP(msg._vwap + "");
		qtCPDMessageBean.setChangePrice(msg._netChg);
		qtCPDMessageBean.setPercentChange(msg._pctChg);
		String xcgCode = msg._mktCtr;
		xcgCode = xcgCode.length() < 1 ? " " : xcgCode;

		qtCPDMessageBean.setMarketCenter(getExchangeCode(xcgCode));
		qtCPDMessageBean.setExchangeId(msg.protocol() + "");
		qtCPDMessageBean.setExchangeCode("ARCA Bonds");
		// The date comes from the message timestamp in milliseconds; the snapshot path uses
		// _trdTime instead.
		DateTimeUtility.getDefaultInstance().processDate(qtCPDMessageBean, msg.MsgTimeMs());
		qtCPDMessageBean.setLastTradeTime(getFormattedTime(msg.MsgTime()));
		updateTradeCache(qtCPDMessageBean, tkr);
		mergeQuoteData(qtCPDMessageBean, tkr);
		IndicesMFQTMessageQueue.getInstance().getBondsWriterQueue().add(tkr, qtCPDMessageBean);
	}

	/**
	 * Copies quote fields, including yields and exchange id. Because both mappers copy the
	 * exchange id, the last one applied decides it.
	 */
	private void mapQuoteBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String tkr) {
		toBeUpdatedBean.setSystemTicker(tkr);
		toBeUpdatedBean.setTicker(tkr);
		toBeUpdatedBean.setBidPrice(updateFromBean.getBidPrice());
		toBeUpdatedBean.setAskPrice(updateFromBean.getAskPrice());
		toBeUpdatedBean.setBidSize(updateFromBean.getBidSize());
		toBeUpdatedBean.setAskSize(updateFromBean.getAskSize());
		toBeUpdatedBean.setAskExchangeCode(updateFromBean.getAskExchangeCode());
		toBeUpdatedBean.setBidExchangeCode(updateFromBean.getBidExchangeCode());
		toBeUpdatedBean.setOpenPriceRange1(updateFromBean.getOpenPriceRange1());
		toBeUpdatedBean.setOpenPriceRange2(updateFromBean.getOpenPriceRange2());
		toBeUpdatedBean.setExchangeId(updateFromBean.getExchangeId());

	}

	/**
	 * Also copies open and close, which bond trades never set, so those carry whatever the source
	 * bean held.
	 */
	private void mapTradeBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String tkr) {
		toBeUpdatedBean.setSystemTicker(tkr);
		toBeUpdatedBean.setTicker(tkr);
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
	}

	/**
	 * Writes this bean's trade fields into the shared per-ticker cache.
	 */
	private void updateTradeCache(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cachedTradeBean = getCachedBean(tkr);
		mapTradeBeans(qtCPDMessageBean, cachedTradeBean, tkr);

	}

	private void updateQuoteCache(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cachedBean = getCachedBean(tkr);
		mapQuoteBeans(qtCPDMessageBean, cachedBean, tkr);
	}

	/**
	 * Fills this bean's trade fields from the cache, overwriting them unconditionally, even with
	 * zeros.
	 */
	private void mergeTradeData(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cachedTradeBean = getCachedBean(tkr);
		mapTradeBeans(cachedTradeBean, qtCPDMessageBean, tkr);

	}

	/**
	 * Fills this bean's quote fields from the cache, overwriting them unconditionally.
	 */
	private void mergeQuoteData(QTCPDMessageBean qtCPDMessageBean, String tkr) {
		QTCPDMessageBean cachedBean = getCachedBean(tkr);
		mapQuoteBeans(cachedBean, qtCPDMessageBean, tkr);

	}

	/**
	 * Formats the first three elements of timeHMSms as two-digit fields, e.g. {9, 5, 7} gives
	 * "090507".
	 */
	private String getFormattedTime(long milliSeconds) {
		int[] t = QuoddMsg.timeHMSms(milliSeconds);
		return String.format("%02d%02d%02d", t[0], t[1], t[2]);
	}

	/**
	 * Returns the code unchanged unless it is null or contains "?", in which case it returns a
	 * space; e.g. "P" stays "P" and "?A" becomes " ".
	 */
	private String getExchangeCode(String exchgCode) {
		if (exchgCode != null && !exchgCode.startsWith("??")) {
			if (!exchgCode.contains("?")) {
				return exchgCode;
			}
		}
		return " ";
	}

}
