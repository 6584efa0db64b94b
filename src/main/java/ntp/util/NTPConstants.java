package ntp.util;

/**
 * Address of the market-data feed server; a CPD may replace it at start.
 */
public class NTPConstants
{
    public static String IP = "127.0.0.1";
    public static int PORT = 7700;
}
