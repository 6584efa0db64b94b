package ntp.options.util;

import java.io.InputStream;
import java.util.Properties;

import ntp.logger.NTPLogger;

/**
 * The volatility of each underlying, "root=volatility" lines of /options.volatility.properties,
 * read by cacheVolatilitiesData; an underlying without one has 0.
 */
public class OptionsVolatilityDataParser {

	private static OptionsVolatilityDataParser instance = new OptionsVolatilityDataParser();
	private Properties volatilities = new Properties();

	private OptionsVolatilityDataParser() {
	}

	public static OptionsVolatilityDataParser getInstance() {
		return instance;
	}

	public void cacheVolatilitiesData() {
		try (InputStream in = getClass().getResourceAsStream("/options.volatility.properties")) {
			volatilities.load(in);
			NTPLogger.info("Volatilities cached for " + volatilities.size() + " roots");
		} catch (Exception e) {
			NTPLogger.error("Unable to load options.volatility.properties: " + e);
		}
	}

	public double getVolatility(String root) {
		return Double.parseDouble(volatilities.getProperty(root, "0"));
	}
}
