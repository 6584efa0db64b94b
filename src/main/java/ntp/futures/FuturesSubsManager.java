package ntp.futures;

import QuoddFeed.msg.FUTRMisc;
import QuoddFeed.msg.FUTRQuote;
import QuoddFeed.msg.FUTRSumm;
import QuoddFeed.msg.FUTRTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;

import ntp.util.NTPConstants;
import ntp.util.NTPUtility;

/**
 * Singleton Quodd session. It is built when the class loads, with its connection settings taken
 * from NTPConstants. Each OnImage/OnUpdate callback forwards to FuturesController, keyed by the
 * ticker carried in the message.
 */
public class FuturesSubsManager extends UltraChan {

    /**
     * Singleton instance of the subscription manager
     */
    private static FuturesSubsManager instance = new FuturesSubsManager();

    /**
     * Running Flag for subscription start
     */
    private boolean isRunning = false;

    /**
     * Constructor. Private for singleton only.
     */
    private FuturesSubsManager() {

        super(NTPConstants.IP, NTPConstants.PORT, "username", "password", false);
    }

    /**
     * Retrieve the manager instance
     *
     * @return FuturesSubsManager
     */
    public static FuturesSubsManager getInstance() {

        return instance;
    }

    /**
     * Start the Quodd session before subscriptions
     */
    public void startSubscription() {

        // Stops the session from being started twice. The flag is set only after Start() returns,
        // so if Start() throws, the flag stays false and a later call tries again.
        if (!isRunning) {

            Start();
            isRunning = true;
        }
    }

    /**
     * Subscribe to the given symbol
     *
     * @param ticker Ticker symbol
     */
    public void subscribe(String ticker, int idx) {
        // Tickers that fail NTPUtility.validationSucceeded are ignored without notice; idx is
        // passed to Subscribe unchanged.
        if (NTPUtility.validationSucceeded(ticker)) {
            Subscribe(ticker, idx);
        }
    }

    /***************************************************************************
     * UPDATE HANDLING FROM QUODD CALLED FROM FEED OBJECT
     **************************************************************************/

    /**
     * Handles FUTR images at the outset of subscription
     *
     * @param StreamName Channel name
     * @param img Image
     */
    public void OnImage(String StreamName, Image img) {

        // The ticker is read from the message itself; StreamName is not used.
        String ticker = img.tkr();
        FuturesController.getInstance().onUpdateImage(ticker, img);
    }

    /**
     * Handles FUTR trade updates
     *
     * @param StreamName Channel name
     * @param trd FUTRTrade
     */
    public void OnUpdate(String StreamName, FUTRTrade trd) {

        String tkr = trd.tkr();
        FuturesController.getInstance().onUpdateTrade(tkr, trd);
    }

    /**
     * Handles FUTR quote updates
     *
     * @param StreamName Channel name
     * @param qte FUTRQuote
     */
    public void OnUpdate(String StreamName, FUTRQuote qte) {

        String tkr = qte.tkr();
        FuturesController.getInstance().onUpdateQuote(tkr, qte);
    }

    /**
     * Handles FUTR Misc real-time updates
     *
     * @param StreamName Channel name
     * @param misc FUTRMisc
     */
    public void OnUpdate(String StreamName, FUTRMisc misc) {

        String tkr = misc.tkr();
        FuturesController.getInstance().onUpdateIceFeed(tkr, misc);
    }

    /**
     * Handles FUTR Summ real-time updates
     *
     * @param StreamName Channel name
     * @param summ FUTRSumm
     */
    public void OnUpdate(String StreamName, FUTRSumm summ) {

        String tkr = summ.tkr();
        FuturesController.getInstance().onUpdateIceFeed(tkr, summ);
    }

}
