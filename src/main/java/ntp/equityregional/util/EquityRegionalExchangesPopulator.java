package ntp.equityregional.util;

import java.util.HashMap;

import ntp.util.ExchangeMapPopulator;

/**
 * The exchange codes of the regional beans: the feed's market centre (upper case) mapped through
 * ExchangeMapPopulator's map (exchangemap.properties), which the first call fills unless the CPD
 * already has.
 */
public class EquityRegionalExchangesPopulator {

	private static EquityRegionalExchangesPopulator instance;
	private final HashMap<String, String> exchangeMap = ExchangeMapPopulator.getInstance().getExchangeMap();

	private EquityRegionalExchangesPopulator() {
		if (exchangeMap.isEmpty())
			ExchangeMapPopulator.getInstance().populateExchangeMap();
	}

	public static synchronized EquityRegionalExchangesPopulator getDefaultInstance() {
		if (instance == null)
			instance = new EquityRegionalExchangesPopulator();
		return instance;
	}

	/** The mapped code in lower case; a market centre the map lacks (or null) comes back as it is. */
	public String getExchangeCode(String marketCenter) {
		String code = marketCenter == null ? null : exchangeMap.get(marketCenter.toUpperCase());
		return code == null ? marketCenter : code.toLowerCase();
	}
}
