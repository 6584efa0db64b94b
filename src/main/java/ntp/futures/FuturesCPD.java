package ntp.futures;

import java.sql.Timestamp;

import ntp.futures.snap.FuturesSnapManager;
import ntp.futures.subs.FuturesSubscriptions;
import ntp.futures.util.FuturesTickersRetriever;
import ntp.futures.util.FuturesUtility;
import ntp.futures.util.SpotDataFuturesUtility;

/**
 * Startup entry point. The order matters: the snap task and the spot-symbol map are set up before
 * the Quodd session starts delivering updates.
 */
public class FuturesCPD {

    public static void main(String[] args) {

        // Starts the subscription thread and the distributor of the queued beans.
        new FuturesSubscriptions();
        FuturesSnapManager snapManager = FuturesSnapManager.getInstance();

        // Initialize futures snap & start snap task
        snapManager.initializeSnap();
        snapManager.executeSnaps();

        // Fill the futures spot symbol mapping from file
        FuturesUtility.getInstance().initializeSpotSymbolMapFromFile();
        // Returns at once. Ticker lookup and fillFutureSpotSymbolMap run on their own thread, so
        // the subscription can start before that map is filled.
        retrieveTickerLookupTickers();

        FuturesSubsManager subsManager = FuturesSubsManager.getInstance();
        subsManager.startSubscription();

        System.out.printf(new Timestamp(System.currentTimeMillis()) + " Future CPD initialization is complete");
    }

    /**
     * Retrieves the lookup tickers and fills the future spot symbol map
     * on a separate thread
     */
    private static void retrieveTickerLookupTickers() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                final char qry = 't';
                // Only this one ticker is passed to the retriever.
                final String[] tkrs = { "/CLZ12" };

                // Retrieve fundamentals
                FuturesTickersRetriever retriever = FuturesTickersRetriever.getInstance();
                retriever.retrieveTickers(tkrs, false, false, true, false, qry);

                // Map Quodd futures ticker to spot commodity data symbol
                SpotDataFuturesUtility.getInstance().fillFutureSpotSymbolMap();

                System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker retrieval completed!!");
            }

        }).start();

    }

}
