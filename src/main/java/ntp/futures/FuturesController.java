package ntp.futures;

import QuoddFeed.msg.FUTRMisc;
import QuoddFeed.msg.FUTRQuote;
import QuoddFeed.msg.FUTRSumm;
import QuoddFeed.msg.FUTRTrade;
import QuoddFeed.msg.Image;

import com.vallatro.bean.QTMessageBean;

import java.sql.Timestamp;

import ntp.futures.cache.FuturesMemoryDB;
import ntp.futures.streamer.FuturesQTBeanUpdater;
import ntp.futures.streamer.FuturesQTMessageQueue;

/**
 * Singleton that routes each Quodd message type to the bean updater. Every handler follows the
 * same order: fetch or create the bean, apply the update, store it in the snap cache, then queue
 * it for distribution.
 */
public class FuturesController {

    private static FuturesController instance = new FuturesController();

    private FuturesQTBeanUpdater qtUpdater;

    private FuturesController() {
        qtUpdater = new FuturesQTBeanUpdater();
    }

    public static FuturesController getInstance() {
        return instance;
    }

    /**
     * Handles FUTR Trades
     *
     * @param tkr Ticker symbol
     * @param trade FUTRTrade
     */
    public void onUpdateTrade(String tkr, FUTRTrade trade) {

        // The bean comes from the subscription map and is put into the snap map, so both maps hold
        // the same instance this update changes.
        QTMessageBean qtMessageBean = getQTMessageBean(tkr);
        qtUpdater.updateTrade(qtMessageBean, trade, tkr);

        // The snap cache is updated before queueing, so it already holds this update when the bean
        // is queued.
        updateSnapCache(qtMessageBean);
        FuturesQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
    }

    /**
     * Handles FUTR Quotes
     *
     * @param tkr Ticker symbol
     * @param quote FUTRQuote
     */
    public void onUpdateQuote(String tkr, FUTRQuote quote) {

        QTMessageBean qtMessageBean = getQTMessageBean(tkr);
        qtUpdater.updateQuote(qtMessageBean, quote, tkr);

        updateSnapCache(qtMessageBean);
        FuturesQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
    }

    /**
     * Handles FUTR Images
     *
     * @param tkr Ticker symbol
     * @param image Image
     */
    public void onUpdateImage(String tkr, Image image) {

        System.out.println(new Timestamp(System.currentTimeMillis()) + " futures :: onUpdateImage - " + tkr);

        // Get the QT message bean
        QTMessageBean qtMessageBean = getQTMessageBean(tkr);

        // Handle the image data from Quodd
        qtUpdater.updateImage(qtMessageBean, image, tkr);

        updateSnapCache(qtMessageBean);
        FuturesQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
    }

    /**
     * Retrieves a QT message bean based on the given ticker
     *
     * @param ticker Ticker symbol
     * @return QTMessageBean
     */
    public QTMessageBean getQTMessageBean(String ticker) {

        // The first update for a ticker creates and registers an empty bean; later updates reuse
        // that bean.
        QTMessageBean qtMessageBean = FuturesQTMessageQueue.getInstance().getSubsData().get(ticker);
        if (qtMessageBean == null) {
            qtMessageBean = new QTMessageBean();
            FuturesQTMessageQueue.getInstance().getSubsData().put(ticker, qtMessageBean);
        }

        // Both fields are set on every call because addFuturesSnapQuote drops beans where either
        // is null and keys the snap map by system ticker.
        qtMessageBean.setTicker(ticker);
        qtMessageBean.setSystemTicker(ticker);

        return qtMessageBean;
    }

    /**
     * Update the snap cache with the QT bean containing Quodd data
     *
     * @param bean QTMessageBean
     */
    private void updateSnapCache(QTMessageBean bean) {
        FuturesMemoryDB.getInstance().getFuturesBundle().addFuturesSnapQuote(bean);
    }

    /**
     * Handle the update from the real-time FUTR Misc update channel
     *
     * @param tkr Ticker
     * @param misc FUTRMisc
     *
     */
    public void onUpdateIceFeed(String tkr, FUTRMisc misc) {

        // The Misc and Summ overloads share one path and are chosen by the static type of the feed
        // message.
        QTMessageBean qtMessageBean = getQTMessageBean(tkr);

        // Update the QT bean with the new real-time Misc data
        qtUpdater.updateICEFeed(qtMessageBean, misc, tkr);

        // Cache the misc data
        updateSnapCache(qtMessageBean);

        // Add to the queue so that the quote is pushed out to clients
        FuturesQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
    }

    /**
     * Handle the update from the real-time FUTR Summ update channel
     *
     * @param tkr Ticker
     * @param summ FUTRSumm
     */
    public void onUpdateIceFeed(String tkr, FUTRSumm summ) {

        QTMessageBean qtMessageBean = getQTMessageBean(tkr);

        // Update the QT bean with the new real-time Summ data
        qtUpdater.updateICEFeed(qtMessageBean, summ, tkr);

        // Cache the summ data
        updateSnapCache(qtMessageBean);

        // Add to the queue so that the quote is pushed out to clients
        FuturesQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
    }

}
