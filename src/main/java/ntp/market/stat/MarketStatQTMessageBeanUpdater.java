/*
 * Turns trade and image messages into beans, keeps a per-ticker cache in
 * MarketStatQTMessageQueue's subscription map, and forwards updates with the message's price tick
 * to MarketStatUpdater. Ineligible trades only refresh the cached volume. Eligible trades add
 * their ticker to the traded list. Images pass only for tickers already in that list, so a
 * ticker's images are ignored until its first eligible trade.
 */
package ntp.market.stat;

import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.equity.helper.NTPTickerValidator;
import ntp.util.ExchangeMapPopulator;

public class MarketStatQTMessageBeanUpdater{
	
	private NTPTickerValidator tickerManager = new NTPTickerValidator();
	
	public void updateTrade(QTCPDMessageBean qtCPDMessageBean, EQTrade trade,String ticker) {

		try {
			if (ticker == null) {
				return;
			}
			
			ticker = tickerManager.formatTicker(ticker, "Trade", trade);

			if (!trade.IsEligible() ) {
				// For non-eligible trades, we have to cache at least volume data.
				mergeTradeData(qtCPDMessageBean, ticker);
				qtCPDMessageBean.setVolume(trade._acVol);
				
				updateTradeCache(qtCPDMessageBean, ticker);
				return;
			}
			
			
			// The first eligible trade for a ticker registers and writes it out, which is what
			// lets later images for it through updateImage.
			if ( ! MarketStatUpdater.getInstance().isTradedTicker(ticker)) {
				MarketStatUpdater.getInstance().addTickertoTradedList(ticker);
				MarketStatUpdater.getInstance().writeTradedTicker(ticker);
			}
			
			// Rounds to four decimals, e.g. 12.345678 becomes 123456.78, rounds to 123457, giving
			// 12.3457.
			qtCPDMessageBean.setLastPrice(Math.round(trade._trdPrc * 10000.0) / 10000.0);
			
			qtCPDMessageBean.setSystemTicker(ticker);
			qtCPDMessageBean.setTicker(ticker);

			qtCPDMessageBean.setVolume(trade._acVol);
			qtCPDMessageBean.setLastClosedPrice(trade.PrevClose());
			qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(trade._mktCtr));
			
			// The cache is refreshed before MarketStatUpdater is notified.
			updateTradeCache(qtCPDMessageBean, ticker);
			MarketStatUpdater.getInstance().onUpdate(qtCPDMessageBean, trade._prcTck);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	private static final String PINK_SHEET_MARKET_CENTER = "u";

	public void updateImage(QTCPDMessageBean qtCPDMessageBean, Image image, String ticker) {
		
		if (ticker == null) {
			return;
		}
		
		// The pink sheet check below needs the feed's own name, not the formatted ticker.
		String feedTicker = ticker;
		ticker = tickerManager.formatTicker(ticker, "Image", image);

		// ignore tickers that are not in traded list
		if ( ! MarketStatUpdater.getInstance().isTradedTicker(ticker)) {
			return;
		}

		qtCPDMessageBean.setSystemTicker(ticker);
		qtCPDMessageBean.setTicker(ticker);
		qtCPDMessageBean.setLastPrice(Math.round(image._trdPrc * 10000.0) / 10000.0);
		qtCPDMessageBean.setVolume(image._acVol);

		String marketCenter = image._priMktCtr;
		// An empty primary market center becomes "0" before the exchange lookup.
		marketCenter = marketCenter.length() < 1 ? "0" : marketCenter;

		// Pink sheet tickers (the feed's name, e.g. "X/PK") always report "u", whatever the image's
		// market center.
		if (NTPTickerValidator.isPinkSheet(feedTicker)) {
			qtCPDMessageBean.setMarketCenter(PINK_SHEET_MARKET_CENTER);
		} else {
			qtCPDMessageBean.setMarketCenter(getEquityPlusExchangeCode(marketCenter));
		}
		qtCPDMessageBean.setLastClosedPrice(image._close);

		updateTradeCache(qtCPDMessageBean, ticker);
		
		System.out.println(new Timestamp(System.currentTimeMillis())+" Got Image for" + qtCPDMessageBean.getTicker() + " Exc: " + qtCPDMessageBean.getMarketCenter());

		MarketStatUpdater.getInstance().onUpdate(qtCPDMessageBean, image._prcTck);
	}

	/**
	 * Codes starting with "??" become a single space, and then the code is uppercased and looked
	 * up. A mapped value is returned lowercased, e.g. "q" looks up "Q". An unmapped code comes
	 * back uppercased, not as given.
	 */
	private String getEquityPlusExchangeCode(String nasdaqExchangeCode) {
		HashMap<String, String> exchgMap = ExchangeMapPopulator.getInstance().getExchangeMap();
		if (nasdaqExchangeCode.startsWith("??")) {
			nasdaqExchangeCode = " ";
		}
		nasdaqExchangeCode = nasdaqExchangeCode.toUpperCase();
		if (exchgMap.containsKey(nasdaqExchangeCode)) {
			return exchgMap.get(nasdaqExchangeCode).toLowerCase();
		}
		return nasdaqExchangeCode;
	}
	
	/**
	 * Copies the trade fields from the first bean into the second. The ticker fields come from the
	 * argument, not from the source bean.
	 */
	private void mapTradeBeans(QTCPDMessageBean updateFromBean, QTCPDMessageBean toBeUpdatedBean, String ticker) {
		toBeUpdatedBean.setSystemTicker(ticker);
		toBeUpdatedBean.setTicker(ticker);
		toBeUpdatedBean.setLastPrice(updateFromBean.getLastPrice());
		toBeUpdatedBean.setVolume(updateFromBean.getVolume());
		toBeUpdatedBean.setLastClosedPrice(updateFromBean.getLastClosedPrice());
		toBeUpdatedBean.setMarketCenter(updateFromBean.getMarketCenter());
		
	}
	
	/**
	 * Returns the cached bean for the ticker, creating and caching one if absent.
	 * 
	 * @param ticker
	 * @return QTCPDMessageBean cached bean
	 */
	private QTCPDMessageBean getCachedBean(String ticker) {
        Map<String, QTCPDMessageBean> qtMap = MarketStatQTMessageQueue.getInstance().getSubsData();
        QTCPDMessageBean cachedBean = qtMap.get(ticker);

        if (cachedBean == null) {
        	cachedBean = new  QTCPDMessageBean();
            qtMap.put(ticker, cachedBean);
        }
		return cachedBean;
	}

	/**
	 * Overwrites the cached bean's fields with the update's values.
	 */
	private void updateTradeCache(QTCPDMessageBean qtCPDMessageBean, String ticker) {
		QTCPDMessageBean cachedTradeBean = getCachedBean(ticker);
		mapTradeBeans(qtCPDMessageBean, cachedTradeBean,  ticker);
	}
	
	/**
	 * Runs in the opposite direction to updateTradeCache, filling the caller's bean from the
	 * cache; a new cache entry gives empty values.
	 */
	private void mergeTradeData(QTCPDMessageBean bean, String ticker) {
		QTCPDMessageBean cachedTradeBean = getCachedBean(ticker);
		mapTradeBeans(cachedTradeBean, bean, ticker);
	}
	
}
