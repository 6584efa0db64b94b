/*
 * Runs as a background loop that wakes once a minute and trims the shared Vector it was given.
 * When the Vector holds more than 25000 entries it drops the oldest ones and keeps the newest
 * 5000. The trim locks on the Vector itself, so other code that synchronizes on the same Vector
 * never sees a half-cleared list.
 */
package ntp.tsqdb.helper;

import com.rentaro.util.Logger;

import java.util.Vector;

public class ExchangeSequenceMonitor implements Runnable {
    private Vector exchgSeqList;
    private long sleepTime;
    private boolean doRun;

    public ExchangeSequenceMonitor(Vector exchgSeqList) {
        this.exchgSeqList = exchgSeqList;
        // Pause between checks, in milliseconds: 60000 ms is one minute.
        sleepTime = 60000;
        doRun = true;
    }

    public void run() {
        for (; doRun;)
            try {
                Thread.sleep(sleepTime);
                if (exchgSeqList != null && exchgSeqList.size() > 25000) {
                    Logger.log("going to enter in synch block");
                    synchronized (exchgSeqList) {
                        Logger.log((new StringBuilder()).append("in synch block with ").append(exchgSeqList.size())
                                .append(" elements ").toString());
                        // Clears from the head and keeps the tail, e.g. 30000 elements clears
                        // indices 0 to 24999 and leaves 5000.
                        exchgSeqList.subList(0, exchgSeqList.size() - 5000).clear();
                    }
                    Logger.log((new StringBuilder()).append("Out of the synch block with ").append(exchgSeqList.size())
                            .append(" elements ").toString());
                }
            } catch (Exception e) {
                // This catch also takes InterruptedException from the sleep, so an interrupt is
                // logged and the loop keeps running while doRun is true.
                Logger.log("Exception while removing the elements from vector in ExchangeSequenceMonitor ", e);
            }
    }
}
