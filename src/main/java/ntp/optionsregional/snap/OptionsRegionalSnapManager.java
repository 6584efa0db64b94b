/*
 * Answers synchronous snapshot requests for regional option tickers through one Snap query held by
 * a single shared instance. initializeSnap creates the query once, and executeSnaps starts it
 * once. getSyncSnapData then serves each ticker from OptionsRegionalMemoryDB when it is cached.
 * Otherwise it asks the query, turns an Image reply into a bean through
 * OptionsRegionalSnapHandler, and stores that bean in the memory DB's option bundle. The query and
 * the two flags are state that every later call reads.
 */
package ntp.optionsregional.snap;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;

import com.vallatro.bean.QTMessageBean;

import java.util.LinkedList;
import java.util.StringTokenizer;

import ntp.optionsregional.cache.OptionsRegionalMemoryDB;
import ntp.optionsregional.util.OptionsRegionalUtility;
import ntp.snap.Snap;

public class OptionsRegionalSnapManager {

    private static OptionsRegionalSnapManager instance = new OptionsRegionalSnapManager();
    /**
     * Stays null until initializeSnap runs, and executeSnaps and getSyncSnapData dereference it,
     * so initializeSnap must be called first.
     */
    private Snap query;
    private boolean isRunning = false;
    private boolean isSync;

    private OptionsRegionalSnapManager() {

    }

    public static OptionsRegionalSnapManager getInstance() {
        return instance;
    }

    public void initializeSnap(String[] tkrs, boolean bMsgLog, boolean bByteLog, boolean sync, boolean bAll, char qry) {
        // Later calls are ignored, so the first call's tickers and flags, sync included, stay in
        // effect.
        if (query == null) {
            query = new Snap(tkrs, bMsgLog, bByteLog, sync, bAll, qry);
            isSync = sync;
            System.out.println("Options.initializeSnap DONE");
        }
    }

    public void executeSnaps() {
        if (!isRunning) {
            query.Start();
            // Blocks only when the query was built with sync set to true.
            if (isSync) {
                query.WaitSync();
            }
            // Set after Start, so a second call does not start the query again, though it still
            // prints DONE.
            isRunning = true;
        }
        System.out.println("Options.executeSnaps DONE");
    }

    /**
     * Takes a comma-separated ticker list and returns serialized beans in request order. Cached
     * beans skip the server round trip, tickers answered with anything but an Image are left out,
     * and any exception ends the loop and returns what was gathered so far.
     */
    public LinkedList getSyncSnapData(String tickers) {
        LinkedList stocks = new LinkedList();
        try {
            System.out.println("Request from snap server for: " + tickers);
            StringTokenizer st = new StringTokenizer(tickers, ",");
            while (st.hasMoreTokens()) {
                String ticker = st.nextToken();
                // Normalized before both the cache lookup and the server request, so both use the
                // same form; for example, ABC.5/X becomes ABC.50/X.
                ticker = OptionsRegionalUtility.getUCFormattedTicker(ticker);
                System.out.println("Snap request for ticker: " + ticker);
                Object obj = new Object();

                QTMessageBean cachedBean = OptionsRegionalMemoryDB.getInstance().getQTbean(ticker);
                if (cachedBean == null) {
                    System.out.println("Data from Ultra feed server for: " + ticker);
                    Image img = new Image();
                    QuoddMsg quoddMsg = query.SyncSnap(ticker, obj);
                    if (quoddMsg instanceof Image) {
                        img = (Image) quoddMsg;
                    } else {
                        // check status
                        if (quoddMsg instanceof Status) {
                            System.out.println("Status bean returned for: " + ticker);
                        }
                        // No reply, or one that is not an Image, gives no bean.
                        continue;
                    }
                    QTMessageBean qtMessageBean = OptionsRegionalSnapHandler.getInstance().getQTBean(img, ticker);
                    // Stores the new bean in the option bundle in addition to the queue push that
                    // getQTBean already did.
                    OptionsRegionalMemoryDB.getInstance().getOptionBundle().addOptionRegionalQuote(qtMessageBean);
                    System.out.println("Got result for " + ticker);
                    System.out.println("Bean: " + qtMessageBean);
                    stocks.add(qtMessageBean.toByteArray());
                } else {
                    System.out.println("Data from Cache for: " + ticker);
                    stocks.add(cachedBean.toByteArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stocks;
    }
}
