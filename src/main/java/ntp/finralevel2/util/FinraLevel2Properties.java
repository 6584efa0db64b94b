/*
 * Decides whether the parser should stop by reading STOP_PARSER from the finralevel2.properties
 * classpath resource, which is reloaded on every call.
 */
package ntp.finralevel2.util;

import java.io.InputStream;
import java.util.Properties;

public class FinraLevel2Properties {
	private Properties prop;

	private void refreshProperties() {
		prop = new Properties();
		try (InputStream in = getClass().getResourceAsStream(
				"/finralevel2.properties")) {
			prop.load(in);
		} catch (Exception e) {
			System.out.println("Unable to load property");
		}
	}

	public boolean shouldStopParser() {
		refreshProperties();
		String stopParser = prop.getProperty("STOP_PARSER");

		// A missing file, a missing key or any value other than TRUE gives false.
		if ("TRUE".equalsIgnoreCase(stopParser)) {
			return true;
		}
		return false;
	}
}
