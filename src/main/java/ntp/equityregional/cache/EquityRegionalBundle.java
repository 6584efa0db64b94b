/*
 * Keeps the latest quote bean for each system ticker in a concurrent map, so threads that store
 * quotes and threads that read them can share one store. A new bean for the same system ticker
 * replaces the old one.
 */
package ntp.equityregional.cache;

import com.vallatro.bean.QTMessageBean;
import com.rentaro.common.DefaultObject;

import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("java:S1845")
public final class EquityRegionalBundle extends DefaultObject {

    private ConcurrentHashMap<String, QTMessageBean> equityRegSnapMap = new ConcurrentHashMap<>();

    /**
     * Null beans, and beans missing either ticker, are ignored. The system-ticker check also keeps
     * a null key out of the map, which ConcurrentHashMap would reject.
     */
    public void addEquityRegionalQuote(QTMessageBean qtbean) {

        if (null == qtbean) {
            return;
        }
        if (null == qtbean.getSystemTicker() || null == qtbean.getTicker()) {
            return;
        }
        equityRegSnapMap.put(qtbean.getSystemTicker(), qtbean);
    }

    public QTMessageBean getEquityRegionalQuote(String ticker) {
        QTMessageBean qtbean = null;
        if (equityRegSnapMap.containsKey(ticker)) {
            qtbean = equityRegSnapMap.get(ticker);
        }
        return qtbean;
    }
}
