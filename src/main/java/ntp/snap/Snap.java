package ntp.snap;

import QuoddFeed.msg.QuoddMsg;

import ntp.harness.util.HarnessSnapUtil;
import ntp.util.NTPConstants;

/**
 * The project's snapshot client: the harness's snapshot channel on the feed server that
 * NTPConstants names.
 */
public class Snap extends HarnessSnapUtil {

    public Snap(String[] tkrs, boolean bMsgLog, boolean bByteLog, boolean sync, boolean bAll, char qry) {
        super(NTPConstants.IP, NTPConstants.PORT, tkrs, bMsgLog, bByteLog, sync, bAll, qry);
    }

    /**
     * The snapshots of the tickers, in order; the channel's own wait bounds the call, so
     * timeout is not used.
     */
    public QuoddMsg[] WaitMultiSnap(String[] tkrs, Object arg, long timeout) {
        return SyncMultiSnap(tkrs, arg);
    }
}
