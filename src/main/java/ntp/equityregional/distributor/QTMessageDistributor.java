/*
 * Runs as a consumer thread that drains an MM2MessageQueue supplied from outside and hands each
 * QTMessageBean to one IDistributionHandler. Both setters must be called before run starts. A
 * missing queue ends the process, and a missing handler makes run return at once without reading
 * anything. The constructor initialises Logger and then Environment, and exits the process if
 * either step fails.
 */
package ntp.equityregional.distributor;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.distributor.MM2MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

@SuppressWarnings("java:S106")
public class QTMessageDistributor implements Runnable {

    private int messageCount;
    private int messageCurrentCount;
    private long lastLogTime;
    private MM2MessageQueue messageQueue;
    private boolean noInitializingError = false;
    private IDistributionHandler handler = null;

    public void setMessageQueue(MM2MessageQueue messageQueue) {
        this.messageQueue = messageQueue;
    }

    public MM2MessageQueue getMessageQueue() {
        return this.messageQueue;
    }

    public void setDistributionHandler(IDistributionHandler handler) {
        this.handler = handler;
    }

    /**
     * Any failure here prints a stack trace to standard output and exits the JVM with status 0, so
     * no distributor exists unless both Logger and Environment initialised.
     */
    public QTMessageDistributor() {
        try {
            Logger.init();
            Logger.log("QTMessageDistributor constructor.");
        } catch (Exception e) {
            System.out.println("QTMessageDistributor: Unable to initialize Logger class.");
            e.printStackTrace();
            System.exit(0);
        }
        try {
            Environment.init();
        } catch (Exception e) {
            System.out.println("QTMessageDistributor: Unable to initialize Environment class.");
            e.printStackTrace();
            System.exit(0);
        }

    }

    public void run() {

        if (messageQueue == null) {
            Logger.log("QTJMSMessageProducer.run - Message Queue is null.  Needs to be set externally!");
            System.exit(0);
        }


        Logger.trace(5, "QTMessageDistributor.run() - beginning run method.");
        if (handler != null) {
            Object[] elements;
            int queuesize = 0;
            // Holds the time of the last queue-size log. Starting at zero makes the first pass log
            // at once; after that the size is logged at most once every 10 seconds.
            long eachruntime = 0;
            QTMessageBean qtmb = null;

            // The loop has no exit, so once the handler is set this thread runs until the JVM
            // stops.
            while (true) {
                // Any exception, including one from the handler, is logged and the next batch is
                // taken. Beans left in the failed batch are not dispatched.
                try {

                    if ((System.currentTimeMillis() - eachruntime) > 10000) {
                        Logger.log("QTMessageDistributor - queue size=" + messageQueue.getSize());
                        eachruntime = System.currentTimeMillis();
                    }

                    // Waits for the queued beans and takes them all in one call.
                    elements = messageQueue.removeAll();
                    // A null batch dispatches nothing, and the loop goes back and asks the queue
                    // again.
                    if (elements == null) {
                        continue;
                    }
                    for (int i = 0; i < (elements.length); i++) {
                        qtmb = (QTMessageBean) elements[i];
                        handler.handleMessage(qtmb);
                        // Clearing each slot after dispatch drops the array's reference to a
                        // handled bean while the rest of a large batch is still being processed.
                        elements[i] = null;
                    }
                    elements = null;

                } catch (Exception error) {
                    Logger.log("QTMessageDistributor:run(): " + error.getMessage(), error);
                }
            }
        }
    }
}
