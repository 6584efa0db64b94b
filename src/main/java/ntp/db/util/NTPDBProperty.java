package ntp.db.util;

import ntp.util.DBProperty;

/**
 * Static reading of the database settings in /db.properties, through ntp.util.DBProperty.
 * getProperty gives null for a missing key, and for every key when the file could not be loaded
 * (DBProperty has then printed why).
 */
public class NTPDBProperty {

	public static String getProperty(String key) {
		try {
			return DBProperty.getInstance().getProperty(key);
		} catch (Exception e) {
			return null;
		}
	}
}
