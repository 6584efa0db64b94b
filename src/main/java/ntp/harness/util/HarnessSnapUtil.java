package ntp.harness.util;

import QuoddFeed.util.UltraChan;

import java.util.concurrent.CountDownLatch;

/**
 * Snapshot channel of the harness tools: an UltraChan on the host and port given to the tool
 * rather than on NTPConstants. WaitSync blocks until the feed server has opened the session.
 */
public class HarnessSnapUtil extends UltraChan {

    private final CountDownLatch session = new CountDownLatch(1);

    /**
     * The arguments after the port (tickers, message and byte logging, sync mode, all, query
     * kind) are those of the project's snapshot client; the harness needs none of them.
     */
    public HarnessSnapUtil(String ip, int port, String[] tkrs, boolean bMsgLog, boolean bByteLog,
            boolean sync, boolean bAll, char qry) {
        super(ip, port, "harness", "harness", false);
    }

    @Override
    public void OnSession(String txt, boolean bUP) {
        if (bUP) {
            session.countDown();
        }
    }

    public void WaitSync() {
        try {
            session.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
