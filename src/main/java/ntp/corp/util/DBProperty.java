package ntp.corp.util;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * The settings of DBManager, the corporate-action job's own connection: /corpdb.properties from
 * the classpath, loaded once. getProperty gives null for a missing key, and for every key when the
 * file could not be loaded.
 */
public class DBProperty {

	private static Properties prop;

	public static synchronized String getProperty(String key) {
		if (prop == null) {
			prop = new Properties();
			try (InputStream in = DBProperty.class.getResourceAsStream("/corpdb.properties")) {
				prop.load(in);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Unable to load corpdb.properties");
			}
		}
		return prop.getProperty(key);
	}
}
