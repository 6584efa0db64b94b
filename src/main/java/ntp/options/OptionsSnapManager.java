package ntp.options;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.Image;

import com.vallatro.bean.StockOptionBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import ntp.bean.QTCPDMessageBean;
import ntp.logger.NTPLogger;
import ntp.options.cache.OptionChainMemoryDB;
import ntp.options.streamer.OptionsQTMessageQueue;
import ntp.options.util.OptionsSnapChannel;
import ntp.options.util.OptionsUtility;
import ntp.util.CPDProperty;
import ntp.util.NTPConstants;

/**
 * This class provides methods for retrieving chain information
 * i.e option chain, fundamental, sync-snap data
 *
 */
public class OptionsSnapManager {

	/**
	 * Created eagerly, so loading the class builds every chain and sync-snap channel.
	 */
	private static OptionsSnapManager instance = new OptionsSnapManager();

	/**
	 * Underlying tickers whose cached chain is refetched on the next request. Only the keys
	 * matter; every value is the shared placeholder.
	 */
	private ConcurrentHashMap<String, Object> markedTickersList = new ConcurrentHashMap<String, Object>();

	private final static Object placeholder = new Object();

	private OptionsSnapChannel[] snapChannels = null;
	private OptionsSnapChannel[] chainChannels = null;

	/**
	 * Both counts stay at 3 only when the property is missing or not an integer.
	 */
	private int chainChannelCount = 3;
	private int snapChannelCount = 3;

	/**
	 * These round-robin counters are shared by all callers. Chain requests use one; sync-snap and
	 * fundamental requests share the other.
	 */
	private static long chainChannelCounter = 0;
	private static long snapChannelCounter = 0;

	private OptionsSnapManager() {
		startChainChannel();
		startSnapChannels();
	}

	public static OptionsSnapManager getInstance() {
		return instance;
	}

	private void startChainChannel() {
		chainChannelCount = 3;
		String chainIp = NTPConstants.IP;
		int chainPort = NTPConstants.PORT;
		try {
			// Each property is read on its own, so one missing value falls back to its default
			// without affecting the others.
			chainChannelCount = Integer.parseInt(CPDProperty.getInstance()
					.getProperty("NUMBER_OF_CHAIN_CHANNELS"));
		} catch (Exception e) {
			NTPLogger.missingProperty("NUMBER_OF_CHAIN_CHANNELS");
		}
		try {
			chainIp = Objects.requireNonNull(CPDProperty.getInstance().getProperty("CHAIN_UC_IP"));
		} catch (Exception e) {
			NTPLogger.missingProperty("CHAIN_UC_IP");
		}
		try {
			chainPort = Integer.parseInt(CPDProperty.getInstance()
					.getProperty("CHAIN_UC_PORT"));
		} catch (Exception e) {
			NTPLogger.missingProperty("CHAIN_UC_PORT");
		}

		// create channels and populate array
		chainChannels = new OptionsSnapChannel[chainChannelCount];
		for (int i = 0; i < chainChannelCount; i++) {
			// create new channel using not NTP IP / PORT if configuration
			// present
			OptionsSnapChannel channel = new OptionsSnapChannel(chainIp,
					chainPort, "OpChain" + i);
			chainChannels[i] = channel;
		}

	}

	private void startSnapChannels() {
		try {
			snapChannelCount = Integer.parseInt(CPDProperty.getInstance()
					.getProperty("NUMBER_OF_SYNC_SNAP_CHANNELS"));
		} catch (Exception e) {
			NTPLogger.missingProperty("NUMBER_OF_SYNC_SNAP_CHANNELS");
		}

		snapChannels = new OptionsSnapChannel[snapChannelCount];
		for (int i = 0; i < snapChannelCount; i++) {
			OptionsSnapChannel channel = new OptionsSnapChannel(NTPConstants.IP,
					NTPConstants.PORT, "OpSnap" + i);
			snapChannels[i] = channel;
		}

	}

	/**
	 * This method retrieves option chain for a stock.
	 * 
	 * @param tkr
	 *            underlying stock ticker
	 * @return All contracts for specified stock.
	 */
	public HashMap<String, StockOptionBean> getOptionChain(final String tkr) {

		HashMap<String, StockOptionBean> map = null;
		try {
			// The mark is read before the cache lookup, so a refresh is requested even when a
			// chain is already cached.
			boolean doRefresh = markedTickersList.containsKey(tkr);
			map = OptionChainMemoryDB.getInstance().getOptionChain(tkr);
			if ((map == null) || (map.size() <= 0) || (doRefresh)) {
				// The mark is cleared before the fetch, so a failed fetch does not make the next
				// call a refresh again.
				markedTickersList.remove(tkr);
				// not in memory db or marked for refresh
				int channelNumber = (int) (chainChannelCounter++ % chainChannelCount);
				OptionsSnapChannel channel = chainChannels[channelNumber];

				String formattedTicker = OptionsUtility.getInstance().formatTicker(tkr);
				BlobTable bt = channel.getOptionChain(formattedTicker, doRefresh);
				if (bt == null) {
					// This stock is no longer available in Ultracache
					return new HashMap<String, StockOptionBean>();
				}

				// The parser fills the memory DB, and the chain is re-read from it, so the caller
				// gets a copy rather than the cache's own map.
				OptionsDataParser.parseOptionChainWithData(bt, tkr);
				map = OptionChainMemoryDB.getInstance().getOptionChain(tkr);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is null when nothing for tkr was put in the cache, or when an exception is thrown
		// before the first lookup.
		return map;
	}

	/**
	 * This method retrieves current option chain sync-snap data.
	 * 
	 * @param tickerArray
	 *            an array of tickers
	 * @return quote streaming objects and sync-snap objects.
	 */
	public LinkedList<byte[]> getSyncSnapData(final String[] tickerArray) {

		LinkedList<byte[]> stocks = new LinkedList<byte[]>();
		try {
			// create listing of unavailable tickers
			HashSet<String> resubscribeSet = new HashSet<String>();

			// Symbols that fail validation or formatting are skipped, so the result can hold fewer
			// entries than tickerArray.
			for (int j = 0; j < tickerArray.length; j++) {
				String opTicker = tickerArray[j];
				if (!OptionsUtility.validateOptionSymbol(opTicker)) {
					NTPLogger.dropSymbol(opTicker, "Invalid Option Symbol");
					continue;
				}
				opTicker = OptionsUtility.getUCFormattedTicker(opTicker);
				if (OptionsUtility.isTickerIncorrect(opTicker)) {
					continue;
				}

				// first check if it is in our hash
				QTCPDMessageBean bean = OptionsQTMessageQueue
						.getInstance().getSubsData().get(opTicker);
				if (bean != null) {
					// Tickers already streaming are answered from the subscription data without a
					// snap request.
					stocks.add(bean.toByteArray());
				} else {

					// not in hash; add
					resubscribeSet.add(opTicker);

				}
			}// end of for loop to construct eligible sync snap data tickers

			// The set holds each formatted ticker once, so duplicates in one request are
			// subscribed and snapped once.
			for (String ticker : resubscribeSet) {
				OptionsSubscriptionManager.getInstance().subscribe(ticker);
			}

			// No snap channel is used when every ticker was found or skipped.
			if (resubscribeSet.size() > 0) {
				int channelNumber = (int) (snapChannelCounter++ % snapChannelCount);

				OptionsSnapChannel channel = snapChannels[channelNumber];
				List<Image> results = channel.getSyncSnapData(resubscribeSet);
				stocks.addAll(OptionsDataParser.parseImages(results));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If an exception is thrown part way, the entries collected so far are still returned.
		return stocks;
	}

	/**
	 * This method fetches fundamental data for an option contract
	 * 
	 * @param ticker
	 *            option symbol
	 * @return A StockOptionBean or null
	 */
	public StockOptionBean getFundamentalData(String ticker) {

		StockOptionBean bean = null;
		// An invalid symbol returns null, unlike a failed lookup below, which returns an empty
		// bean.
		if (!OptionsUtility.validateOptionSymbol(ticker)) {
			NTPLogger.dropSymbol(ticker, "invalid option format");
			return bean;
		}
		ticker = OptionsUtility.getUCFormattedTicker(ticker);

		// first check cache, where the chains and snapshots keep the EQPlus form
		String cacheKey = OptionsUtility.getInstance().getEQPlusFormattedTicker(ticker);
		bean = OptionChainMemoryDB.getInstance().getFundamentalBean(cacheKey);
		if (bean == null) {
			// Fundamental requests share the sync-snap channels and their counter.
			int channelNumber = (int) (snapChannelCounter++ % snapChannelCount);

			OptionsSnapChannel channel = snapChannels[channelNumber];
			Image image = channel.getOptionsFundamentalData(ticker);
			if (image != null) {
				bean = OptionsDataParser.parseFundamental(image);
			}
			// the cache cannot hold null values
			if (bean != null) {
				OptionChainMemoryDB.getInstance().addStockFundamentalData(cacheKey,
						bean);
			}
		}
		// Once the symbol passes validation, callers get an empty bean instead of null.
		if (bean == null) {
			return new StockOptionBean();
		}
		return bean;
	}

	/**
	 * This method retrieves the option expiration chain
	 * 
	 * @param underlyingTicker
	 *            stock symbol
	 * @return options for a stock
	 */
	public HashMap<String, StockOptionBean> getExpirationChain(
			String underlyingTicker) {

		HashMap<String, StockOptionBean> conMap = OptionChainMemoryDB
				.getInstance().getExpirationChain(underlyingTicker);

		if (conMap == null) {
			return new HashMap<String, StockOptionBean>();
		}
		return conMap;
	}

	/**
	 * This method marks a cached option chain for refresh on its next request
	 * 
	 * @param tkr
	 *            ticker to get updated for.
	 */
	public void updateNewOptionChain(String tkr) {
		// an index's chain is cached under its I: name
		if (OptionChainMemoryDB.getInstance().getOptionChain(tkr) == null)
			tkr = "I:" + tkr;
		// ensure this exists first
		HashMap<String, StockOptionBean> map = OptionChainMemoryDB
				.getInstance().getOptionChain(tkr);
		// Only chains already cached are marked. An unknown ticker is ignored, since its first
		// request fetches it anyway.
		if (map == null) {
			// We are not interested in this stock chain; do nothing
			return;
		}

		// add to markedTickersList
		if (tkr != null) {
			markedTickersList.put(tkr, placeholder);
			NTPLogger.info("Ticker: " + tkr + " marked for option chain refresh");
		}
	}

}
