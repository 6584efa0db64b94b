package ntp.util;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The feed's market-centre codes (upper case) mapped to the exchange codes the beans carry, read
 * from /exchangemap.properties; the distinct exchange codes are the regional exchanges whose
 * "ticker/EXCH" instruments the TSQ subscribers open. Both are empty until populateExchangeMap.
 */
public class ExchangeMapPopulator
{
	private static ExchangeMapPopulator instance = new ExchangeMapPopulator();
	private HashMap<String, String> exchangeMap = new HashMap<String, String>();
	private Collection<String> exchanges = new TreeSet<String>();

	private ExchangeMapPopulator() {}

	public static ExchangeMapPopulator getInstance() {
		return instance;
	}

	public void populateExchangeMap() {
		Properties prop = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/exchangemap.properties")) {
			prop.load(in);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Unable to load exchangemap.properties");
		}
		for (String marketCenter : prop.stringPropertyNames()) {
			exchangeMap.put(marketCenter.toUpperCase(), prop.getProperty(marketCenter));
			exchanges.add(prop.getProperty(marketCenter));
		}
		System.out.println(new Timestamp(System.currentTimeMillis()) + " Exchange map: " + exchangeMap);
	}

	public HashMap<String, String> getExchangeMap() {
		return exchangeMap;
	}

	/** the regional exchanges; callers may remove from it */
	public Collection<String> getExchanges() {
		return exchanges;
	}
}
