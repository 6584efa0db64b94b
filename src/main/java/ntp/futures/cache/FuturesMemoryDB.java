/*
 * Keeps one shared FuturesBundle in a static field and looks up its cached snap quotes and
 * fundamental data by ticker. The private constructor builds the bundle when the class loads, and
 * setFuturesBundle swaps it for every caller.
 */
package ntp.futures.cache;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.bean.StockOptionBean;
import com.rentaro.common.DefaultObject;

public final class FuturesMemoryDB extends DefaultObject {

    private static volatile FuturesMemoryDB futuresMemoryDB = new FuturesMemoryDB();

    public static boolean initDone = false;

    private static FuturesBundle futuresBundle;

    private FuturesMemoryDB() {

        try {

            futuresBundle = new FuturesBundle();
        } catch (Exception e) {
        }

    }

    public void setFuturesBundle(FuturesBundle futuresBundle) {
        FuturesMemoryDB.futuresBundle = futuresBundle;
    }

    public FuturesBundle getFuturesBundle() {
        return futuresBundle;
    }

    public synchronized static FuturesMemoryDB getInstance() {
        return futuresMemoryDB;
    }

    /**
     * Retrieves a QT bean from the snap cache based on the ticker
     * 
     * @param ticker Ticker
     * @return QTMessageBean
     */
    public QTMessageBean getQTbean(String ticker) {

        // Returns null for a ticker with no cached snap, while a null ticker makes
        // ConcurrentHashMap.containsKey throw NullPointerException.
        return futuresBundle.getFuturesSnapQuote(ticker);
    }

    public StockOptionBean getFundamentalDataBean(String ticker) {
        return futuresBundle.getFundamentalData(ticker);
    }

}
