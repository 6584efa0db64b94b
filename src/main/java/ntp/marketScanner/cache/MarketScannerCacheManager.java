/*
 * Turns feed messages into updates of cached scanner entries. The constructor takes both maps from
 * a MarketScannerCache, so the database map must be filled before messages arrive. Each update
 * parses the message into a data bean and looks its ticker up in the database map. It then
 * refreshes that entry's price, volume, change, exchange, market-cap bucket and 52-week flags in
 * place and puts it into the live map. Tickers with no database entry are only counted, here and
 * in CounterUtility.
 */
package ntp.marketScanner.cache;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import com.vallatro.bo.MarketScannerBO;

import java.util.HashMap;

import ntp.marketScanner.bean.MarketScannerDataBean;
import ntp.marketScanner.util.Constants;
import ntp.marketScanner.util.CounterUtility;

public class MarketScannerCacheManager {

	/**
	 * Static, so each new manager replaces the maps seen by every manager.
	 */
	private static HashMap<String, MarketScannerBO> cacheMap = null;

	private static HashMap<String, MarketScannerBO> dbCacheMap = null;

	/**
	 * Counts tickers this instance found no database entry for; CounterUtility's count is raised
	 * at the same time.
	 */
	private int counter = 0;

	public MarketScannerCacheManager(MarketScannerCache marketScannerCache) {
		cacheMap = marketScannerCache.getCacheMap();
		dbCacheMap = marketScannerCache.getDbCacheMap();
	}

	public void updateMarketScannerCache(QuoddMsg msg) throws Exception
	{
		String ticker = null;
		MarketScannerBO msbo = null;
		try
		{
			MarketScannerDataBean bean = parseQuoddMsg(msg);
			ticker = bean.getTicker();
			Double lastPrice = bean.getLastPrice();
			msbo = dbCacheMap.get(ticker);
			if(msbo != null)
			{
				// Skipped when shares outstanding is null or "N/A"; any other non-numeric text
				// throws NumberFormatException out of this method.
				if(msbo.getSharesOutStd() !=null && !msbo.getSharesOutStd().equalsIgnoreCase("N/A"))
				{
					msbo.setMarketCapID(calculateMCap(lastPrice, Double.parseDouble(msbo.getSharesOutStd())));
				}
				msbo.setTicker(ticker);
				msbo.setPrice(lastPrice);
				msbo.setVolume(bean.getVolume().longValue());
				msbo.setDollarChange(bean.getDollarChange());
				msbo.setPercentChange(bean.getPercentChange());
				msbo.setExchange(bean.getExchange());
				if(msbo.getFiftyTwoWeekHighValue() != null
						&& !msbo.getFiftyTwoWeekHighValue().equalsIgnoreCase("N/A"))
				{
					// The flag is only ever set to true here and never reset, so once a price
					// passes the stored high the entry stays flagged.
					if(lastPrice > Double.parseDouble(msbo.getFiftyTwoWeekHighValue()))
					{
						msbo.setFiftyTwoWeekHi(true);
					}
				}
				if(msbo.getFiftyTwoWeekLowValue() != null
						&& !msbo.getFiftyTwoWeekLowValue().equalsIgnoreCase("N/A"))
				{
					if(lastPrice < Double.parseDouble(msbo.getFiftyTwoWeekLowValue()))
					{
						msbo.setFiftyTwoWeekLow(true);
					}
				}
				// The same object sits in both maps, so the database map's entry carries these
				// updates too.
				cacheMap.put(ticker, msbo);
			}
			else
			{
				counter++;
		        CounterUtility.getInstance().setCounter(CounterUtility.getInstance().getCounter() + 1);
			}
		}
		catch (Exception e)
		{
			throw e;
		}

	}

	public int getCount()
	{
		return counter;
	}

	public HashMap<String, MarketScannerBO>   retrieveLatestCache()
	{
		return cacheMap;
	}


	private int calculateMCap(Double last, Double sharesOutStd)
	{
		try
		{
			// Worked example: price 50 and 300 shares outstanding give 15000, above 10000, so
			// large; 100 shares give 5000, mid; 30 shares give 1500, small.
			double mCapd =  last * sharesOutStd;
			double tenBillion = 10000.0;
			double twoBillion = 2000.0;
			if (mCapd > tenBillion)
				return Constants.MARKET_CAP_LARGE;

			if (mCapd >= twoBillion && mCapd <= tenBillion)
				return Constants.MARKET_CAP_MID;

			if (mCapd < twoBillion)
				return Constants.MARKET_CAP_SMALL;

				return Constants.MARKET_CAP_DEFAULT;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return Constants.MARKET_CAP_DEFAULT;
	}


	private MarketScannerDataBean parseQuoddMsg(QuoddMsg msg)
	{
		MarketScannerDataBean bean = new MarketScannerDataBean();
		int exchange;

		// For any other message type the bean comes back with no fields set.
		if (msg instanceof Image)
		{
			Image image = (Image) msg;

			String tkr = image.tkr();

			// drop everything from the first quote character on
			int quoteIndex = tkr.indexOf('\"');
	        if (quoteIndex != -1)
	        {
	        	bean.setTicker(tkr.substring(0, quoteIndex));
	        }
	        else
	        {
	        	bean.setTicker(tkr);
	        }

			bean.setLastPrice(image._trdPrc);
			bean.setVolume(image._acVol);
			bean.setDollarChange(image._netChg);
			bean.setPercentChange(image._pctChg);


			// map the feed protocol to an exchange id
			int protocol = image.protocol();
			switch (protocol)
			{
			case 3:
			case 1:
			{
				exchange = 2;
				break;
			}
			case 10:
			case 13:
			{
				exchange = 5;
				break;
			}
			case 7:
			{
				exchange = 3;
				break;
			}
			case 4:
			{
				exchange = 4;
				break;
			}
			default:
			{
				exchange = 9;
				break;
			}
			}

			bean.setExchange(exchange);
		}
		return bean;
	}
}
