/*
 * Shared constants: the control characters EOT (0x04) and ETX (0x03) plus a space, and two groups
 * of int codes, socket kinds numbered 101 to 106 and command kinds numbered 501 to 505.
 */
package ntp.tsqdb.util;

public interface ComStockConstants 
{
	public static final char EOT = 0x04;
    public static final char SPC = 0x20;
    public static final char ETX = 0x03;
    public static final int SNAP_SOCKET = 101;
    public static final int SUBS_SOCKET = 102;
    public static final int CHAIN_SOCKET = 103;
    public static final int FUTURE_SNAP_SOCKET = 104;
    public static final int FUTURE_SUBS_SOCKET = 105;
    public static final int FUTURE_CHAIN_SOCKET = 106; 
    public static final int SNAP_COMMAND = 501;
    public static final int CHAIN_COMMAND = 502; 
    public static final int SUBS_COMMAND = 503;
    public static final int FUTURE_COMMAND = 504;
    public static final int SUBS_COMMAND_FUTURE = 505;

}
