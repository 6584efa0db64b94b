package ntp.marketScanner;

import ntp.db.util.NTPDBProperty;

/**
 * The database settings of /db.properties under this package's name; getProperty is
 * NTPDBProperty's.
 */
public class DBProperty extends NTPDBProperty {
}
