package com.rentaro.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from /environment.properties on the classpath; get returns null for a missing key,
 * and for every key until init has run.
 */
public class Environment {

	private static Properties prop = new Properties();

	public static synchronized void init() throws Exception {
		Properties p = new Properties();
		try (InputStream in = Environment.class.getResourceAsStream("/environment.properties")) {
			p.load(in);
		}
		prop = p;
	}

	public static String get(String key) {
		return prop.getProperty(key);
	}
}
