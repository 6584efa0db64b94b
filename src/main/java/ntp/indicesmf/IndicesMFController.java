/*
 * Turns each feed message with a non-null ticker into a fresh QTCPDMessageBean, has the shared
 * updater fill it, and adds it to the singleton queue under the ticker the bean holds after the
 * update. Fund NAV beans are queued only when the updater reports a change. The image and fund
 * paths catch and print any exception. The index and bond paths let exceptions reach the caller.
 */
package ntp.indicesmf;

import QuoddFeed.msg.BONDQuote;
import QuoddFeed.msg.BONDTrade;
import QuoddFeed.msg.FUNDnav;
import QuoddFeed.msg.IDXSummary;
import QuoddFeed.msg.IDXValue;
import QuoddFeed.msg.Image;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.indicesmf.streamer.IndicesMFQTMessageBeanUpdater;
import ntp.indicesmf.streamer.IndicesMFQTMessageQueue;

public class IndicesMFController {

    /**
     * One updater serves every call, but each call builds its own bean, so no bean carries fields
     * from one message into the next.
     */
    private IndicesMFQTMessageBeanUpdater qtUpdater;

    public IndicesMFController() {
        qtUpdater = new IndicesMFQTMessageBeanUpdater();
    }

    /**
     * A null ticker drops the message without queueing anything.
     */
    public void onUpdateImage(String tkr, Image image) {
        try {
            if (tkr != null) {
                QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
                // The bean is filled before it is queued, because the queue key is read from the
                // bean and not taken from tkr.
                qtUpdater.updateImage(qtCPDMessageBean, image, tkr);
                IndicesMFQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUpdateMutualFunds(String tkr, FUNDnav q) {
        try {
            if (tkr != null) {
                QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
                // A false return drops the message, so the queue only receives fund beans the
                // updater accepted.
                boolean isupdated = qtUpdater.onUpdateMutualFunds(qtCPDMessageBean, tkr, q);

                if (isupdated) {
                    IndicesMFQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No try/catch here or in the other index and bond paths, so an updater or queue exception
     * propagates into the feed callback that called this.
     */
    public void onUpdateIndexValue(String tkr, IDXValue q) {
        if (tkr != null) {
            QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
            qtUpdater.onUpdateIndices(qtCPDMessageBean, tkr, q);
            IndicesMFQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);
        }
    }

    public void onUpdateIndexSummary(String tkr, IDXSummary q) {
        if (tkr != null) {
            QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
            qtUpdater.onUpdateIndices(qtCPDMessageBean, tkr, q);
            IndicesMFQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);
        }
    }

    public void onUpdateBondQuote(String tkr, BONDQuote qm) {
        if (tkr != null) {
            QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
            qtUpdater.onUpdateBondQuote(qtCPDMessageBean, tkr, qm);
            IndicesMFQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);
        }
    }

    public void onUpdateBondTrade(String tkr, BONDTrade qm) {
        if (tkr != null) {
            QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
            qtUpdater.onUpdateBondTrade(qtCPDMessageBean, tkr, qm);
            IndicesMFQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);
        }
    }
}
