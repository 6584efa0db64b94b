package ntp.futures.cache;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.bean.StockOptionBean;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The goal of the FuturesBundle class is to provide an encapsulated package or
 * bundle of objects that might be stored in the memory cache. These objects and
 * their respective maps are then managed through this class.
 * 
 */
public final class FuturesBundle implements Serializable {

    /**
     * Map to hold QTMessageBeans for snap data
     */
    private ConcurrentHashMap<String, QTMessageBean> futuresSnapMap = new ConcurrentHashMap<String, QTMessageBean>();

    /**
     * Map to hold fundamental data for Futures data
     */
    private ConcurrentHashMap<String, StockOptionBean> futuresFundamentalMap = 
        new ConcurrentHashMap<String, StockOptionBean>();

    public FuturesBundle() {
    }

    /**
     * Add a futures snap quote to the snap cache
     * 
     * @param qtbean Snap data in a bean
     */
    public void addFuturesSnapQuote(QTMessageBean qtbean) {

        // Null beans and beans missing either ticker are dropped without notice. A second bean
        // with the same system ticker replaces the first.
        if (qtbean == null) {
            return;
        }

        if (qtbean.getSystemTicker() == null || qtbean.getTicker() == null) {
            return;
        }

        futuresSnapMap.put(qtbean.getSystemTicker(), qtbean);
    }

    /**
     * Based on the given ticker, retrieves the futures snap data
     * 
     * @param ticker Ticker
     * @return QTMessageBean
     */
    public QTMessageBean getFuturesSnapQuote(String ticker) {

        QTMessageBean qtbean = null;

        // Returns null for unknown tickers. A null ticker throws NullPointerException, because
        // ConcurrentHashMap does not accept null keys.
        if (futuresSnapMap.containsKey(ticker)) {
            qtbean = futuresSnapMap.get(ticker);
        }

        return qtbean;
    }

    public void addFuturesFundamental(StockOptionBean sob) {
        if (sob == null) {
            return;
        }
        // Both tickers must be non-null, but the map is keyed by getTicker(), not getTickerInDB().
        if (sob.getTickerInDB() == null || sob.getTicker() == null) {
            return;
        }
        futuresFundamentalMap.put(sob.getTicker(), sob);
    }

    public StockOptionBean getFundamentalData(String ticker) {
        StockOptionBean sob = null;

        // Returns null for unknown tickers. A null ticker throws NullPointerException from
        // ConcurrentHashMap.
        if (futuresFundamentalMap.containsKey(ticker)) {
            sob = futuresFundamentalMap.get(ticker);
        }
        return sob;
    }

}
