/*
 * Opens a named feed channel to the fixed host and port, creates its controller, and starts the
 * stream once. It subscribes tickers one at a time or in batches on a background thread. It
 * forwards every image, fund NAV, index value, index summary, bond quote and bond trade callback
 * to the controller, together with the message's ticker. The stream name passed to each callback
 * is ignored.
 */
package ntp.indicesmf;

import QuoddFeed.msg.BONDQuote;
import QuoddFeed.msg.BONDTrade;
import QuoddFeed.msg.FUNDnav;
import QuoddFeed.msg.IDXSummary;
import QuoddFeed.msg.IDXValue;
import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;

import com.rentaro.util.Logger;

import java.util.Collection;

import ntp.util.CPDProperty;
import ntp.util.NTPConstants;

public class IndicesMFSubsChannel extends UltraChan {

    private String name = "";
    /**
     * Set after the first Start, so later startSubscription calls do nothing.
     */
    private boolean isRunning = false;
    /**
     * Last number handed out by subscribeTickers; it is pre-incremented, so the first ticker gets
     * 1 and numbers keep rising across calls.
     */
    private int idx = 0;
    private IndicesMFController controller = null;

    public IndicesMFSubsChannel(String name) {
        super(NTPConstants.IP, NTPConstants.PORT, name, "password", false);
        this.name = name;
        // The controller first, so that no callback of the started feed finds it null.
        initializeController();
        startSubscription();

    }

    public String getName() {
        return name;
    }

    private void initializeController() {
        controller = new IndicesMFController();
    }

    public void startSubscription() {
        if (!isRunning) {
            Start();
            isRunning = true;
        }
    }

    /**
     * Uses the caller's number as given and leaves the idx field unchanged.
     */
    public void subscribe(String ticker, int idx) {
        Subscribe(ticker, idx);
    }

    /**
     * Returns at once, because the subscribing runs on a new thread, so the tickers may not all be
     * subscribed yet when this returns.
     */
    public void subscribeTickers(final Collection<String> tickerList) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int count = 0;
                int threshold = 200;
                int sleepTime = 500;
                try {
                    // Defaults are 200 tickers and 500 ms. If THRESHOLD fails to parse, both
                    // defaults stay and Logger.init is skipped; if only SLEEP_TIME fails, the read
                    // threshold is kept.
                    threshold = Integer.parseInt(CPDProperty.getInstance().getProperty("THRESHOLD"));
                    sleepTime = Integer.parseInt(CPDProperty.getInstance().getProperty("SLEEP_TIME"));
                    Logger.init();
                } catch (Exception e) {
                }
                // Subscribe in batches, pausing after every "threshold" tickers
                for (String ticker : tickerList) {
                    count++;
                    subscribe(ticker, ++idx);
                    // With a threshold of 200 and 1000 tickers, the thread pauses after tickers
                    // 200, 400, 600, 800 and 1000, which is five pauses including one after the
                    // last ticker.
                    if (count % threshold == 0) {
                        Logger.log(threshold + " tickers subscribed. Total: " + count);
                        try {
                            // An interrupt during the pause is swallowed and subscribing goes on.
                            Thread.sleep(sleepTime);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public void OnImage(String StreamName, Image img) {

        // A null ticker here is passed on, and the controller then drops the message.
        String ticker = img.tkr();
        controller.onUpdateImage(ticker, img);
    }

    @Override
    public void OnUpdate(String StreamName, FUNDnav q) {

        String tkr = q.tkr();
        controller.onUpdateMutualFunds(tkr, q);
    }

    @Override
    public void OnUpdate(String StreamName, IDXValue q) {

        String tkr = q.tkr();
        controller.onUpdateIndexValue(tkr, q);

    }

    @Override
    public void OnUpdate(String StreamName, IDXSummary q) {

        String tkr = q.tkr();
        controller.onUpdateIndexSummary(tkr, q);
    }

    @Override
    public void OnUpdate(String StreamName, BONDQuote qm) {

        String tkr = qm.tkr();
        controller.onUpdateBondQuote(tkr, qm);
    }

    @Override
    public void OnUpdate(String StreamName, BONDTrade qm) {

        String tkr = qm.tkr();
        controller.onUpdateBondTrade(tkr, qm);
    }
}
