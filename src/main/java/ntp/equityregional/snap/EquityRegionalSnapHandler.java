/*
 * Turns a snapshot Image into a new QTMessageBean through the shared updater and also adds that
 * bean to the equity regional message queue under its ticker. One call therefore both feeds the
 * queue and returns the bean. The single instance and its updater are shared by all callers.
 */
package ntp.equityregional.snap;

import QuoddFeed.msg.Image;

import com.vallatro.bean.QTMessageBean;

import ntp.equityregional.streamer.EquityRegionalQTMessageBeanUpdater;
import ntp.equityregional.streamer.EquityRegionalQTMessageQueue;

public class EquityRegionalSnapHandler {

    private static EquityRegionalSnapHandler instance = new EquityRegionalSnapHandler();
    private EquityRegionalQTMessageBeanUpdater qtUpdater = new EquityRegionalQTMessageBeanUpdater();

    private EquityRegionalSnapHandler() {
    }

    public static EquityRegionalSnapHandler getInstance() {
        return instance;
    }

    /**
     * A fresh bean is built on each call, so beans returned earlier are not changed by later
     * snapshots.
     */
    public QTMessageBean updateEquityRegionalSnapData(Image img, String tkr) {

        QTMessageBean qtMessageBean = new QTMessageBean();
        qtUpdater.updateImage(qtMessageBean, img, tkr);

        EquityRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);

        return qtMessageBean;
    }

}
