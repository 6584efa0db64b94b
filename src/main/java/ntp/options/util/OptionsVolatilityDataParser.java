package ntp.options.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import ntp.logger.NTPLogger;

/**
 * The volatility of each underlying, "root=volatility" lines of /options.volatility.properties,
 * read by cacheVolatilitiesData, each split at its first '=' (so an index's I:ROOT keeps its ':');
 * an underlying without one has 0.
 */
public class OptionsVolatilityDataParser {

	private static OptionsVolatilityDataParser instance = new OptionsVolatilityDataParser();
	private Map<String, String> volatilities = new HashMap<String, String>();

	private OptionsVolatilityDataParser() {
	}

	public static OptionsVolatilityDataParser getInstance() {
		return instance;
	}

	public void cacheVolatilitiesData() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/options.volatility.properties")))) {
			for (String line; (line = in.readLine()) != null;) {
				int split = line.indexOf('=');
				if (split > 0 && !line.startsWith("#"))
					volatilities.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
			}
			NTPLogger.info("Volatilities cached for " + volatilities.size() + " roots");
		} catch (Exception e) {
			NTPLogger.error("Unable to load options.volatility.properties: " + e);
		}
	}

	public double getVolatility(String root) {
		return Double.parseDouble(volatilities.getOrDefault(root, "0"));
	}
}
