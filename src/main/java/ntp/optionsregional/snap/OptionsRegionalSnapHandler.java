/*
 * Turns a snapshot Image into a QTMessageBean through one shared instance and its single updater,
 * and pushes every bean it builds onto the shared OptionsRegionalQTMessageQueue.
 */
package ntp.optionsregional.snap;

import QuoddFeed.msg.Image;

import com.vallatro.bean.QTMessageBean;

import ntp.optionsregional.streamer.OptionsRegionalQTMessageBeanUpdater;
import ntp.optionsregional.streamer.OptionsRegionalQTMessageQueue;

public class OptionsRegionalSnapHandler {

    private static OptionsRegionalSnapHandler instance = new OptionsRegionalSnapHandler();
    private OptionsRegionalQTMessageBeanUpdater qtUpdater = new OptionsRegionalQTMessageBeanUpdater();

    private OptionsRegionalSnapHandler() {

    }

    public void populateTickerOptionsMap() {
    }

    public static OptionsRegionalSnapHandler getInstance() {
        return instance;
    }

    /**
     * Each call makes a new bean, fills it from the Image before queuing it under tkr, and then
     * returns it.
     */
    public QTMessageBean getQTBean(Image img, String tkr) {
        QTMessageBean qtMessageBean = new QTMessageBean();
        qtUpdater.updateImage(qtMessageBean, img, tkr);
        OptionsRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
        return qtMessageBean;
    }

}
