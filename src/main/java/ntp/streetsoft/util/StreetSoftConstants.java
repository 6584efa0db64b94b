/*
 * String keys that name Treasury bill maturities, from one month to one year, each prefixed by the
 * shared BILL text.
 */
package ntp.streetsoft.util;

public class StreetSoftConstants {
    public final static String BILL = "BILL";
    public final static String ONE_MONTH = "BILL 1MO";
    public final static String TWO_MONTHS = "BILL 2MO";
    public final static String THREE_MONTHS = "BILL 3MO";
    public final static String SIX_MONTHS = "BILL 6MO";
    public final static String TWELVE_MONTHS = "BILL 1YR";
}
