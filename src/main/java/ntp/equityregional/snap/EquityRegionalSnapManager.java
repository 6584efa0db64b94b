/*
 * Manages a single Snap query against the feed and answers batch snapshot requests. initializeSnap
 * builds the query once, and executeSnaps starts it once. getSyncSnapData then answers each valid
 * ticker from the regional memory cache, or requests a synchronous snap, converts it through
 * EquityRegionalSnapHandler and stores it in the cache. getSyncSnapData calls the query directly,
 * so the other two must have run first.
 */
package ntp.equityregional.snap;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;

import com.vallatro.bean.QTMessageBean;

import java.util.LinkedList;
import java.util.StringTokenizer;

import ntp.equity.helper.NTPTickerValidator;
import ntp.equityregional.cache.EquityRegionalMemoryDB;
import ntp.snap.Snap;

public class EquityRegionalSnapManager {

    private static EquityRegionalSnapManager instance;

    private Snap query;

    private boolean isRunning = false;

    private boolean isSync;

    private EquityRegionalSnapManager() {

    }
    static {
        instance = new EquityRegionalSnapManager();
    }

    public static EquityRegionalSnapManager getInstance() {
        return instance;
    }

    public void initializeSnap( String[] tkrs, boolean bMsgLog, boolean bByteLog, boolean sync, boolean bAll,
            char qry ) {
        // Later calls are ignored once a query exists, so the first caller's tickers and flags
        // stay in effect, including the sync flag that executeSnaps reads.
        if ( null == query ) {
            query = new Snap( tkrs, bMsgLog, bByteLog, sync, bAll, qry );
            isSync = sync;
            System.out.println("EQR.initializeSnap DONE");

        }
    }

    /**
     * Calls after the first only print the message. If the query was built with sync set, the
     * first call waits on WaitSync before marking the manager as running.
     */
    public void executeSnaps() {
        if ( !isRunning ) {
            query.Start();
            if ( isSync ) {
                query.WaitSync();
            }

            isRunning = true;
        }

        System.out.println("EQR .executeSnaps DONE");

    }

    @SuppressWarnings("unchecked")
    public LinkedList getSyncSnapData( String tickers ) {
        LinkedList stocks = new LinkedList();

        String ticker;
        QuoddMsg quoddMsg;
        QTMessageBean qtMessageBean;
        try {

            StringTokenizer st = new StringTokenizer( tickers, "," );
            while ( st.hasMoreTokens() ) {
                ticker = st.nextToken();
                if ( !NTPTickerValidator.validationSucceeded( ticker ) ) {
                    continue;
                }
                System.out.println( "Snap request for ticker: " + ticker );
                QTMessageBean cachedBean = EquityRegionalMemoryDB.getInstance().getQTbean( ticker );
                // On a cache hit the ticker is answered without any feed request.
                if ( cachedBean == null ) {
                    System.out.println( "Data from Ultra feed server for: " + ticker );
                    Image img = new Image();
                    quoddMsg = query.SyncSnap( ticker, new Object() );

                    // A Status reply skips the ticker. Any other reply that is not an Image,
                    // including null, leaves img as the empty Image created above, and that empty
                    // Image is still converted and cached.
                    if ( quoddMsg instanceof Image ) {
                        img = (Image) quoddMsg;
                    } else if ( quoddMsg instanceof Status ) {
                        continue;
                    }

                    qtMessageBean = EquityRegionalSnapHandler.getInstance().updateEquityRegionalSnapData( img, ticker );

                    // The bean is cached only if it carries both a system ticker and a ticker, as
                    // addEquityRegionalQuote enforces.
                    EquityRegionalMemoryDB.getInstance().getEquityRegBundle().addEquityRegionalQuote( qtMessageBean );
                    System.out.println( "Got result for " + ticker );
                    stocks.add( qtMessageBean.toByteArray() );
                } else {
                    System.out.println( "Data from Cache for: " + ticker );
                    stocks.add( cachedBean.toByteArray() );
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return stocks;
    }

}
