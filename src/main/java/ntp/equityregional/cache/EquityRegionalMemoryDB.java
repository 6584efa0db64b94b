/*
 * Holds one process-wide EquityRegionalBundle behind an eagerly built singleton. Callers get the
 * instance through getInstance and read quotes through getQTbean, which passes the lookup to
 * whichever bundle is current.
 */
package ntp.equityregional.cache;

import com.vallatro.bean.QTMessageBean;
import com.rentaro.common.DefaultObject;

@SuppressWarnings("java:S3038")
public final class EquityRegionalMemoryDB extends DefaultObject {

    private static volatile EquityRegionalMemoryDB EquityRegDB = new EquityRegionalMemoryDB();

    public static boolean initDone = false;

    /**
     * This is static, so setEquityRegBundle changes the bundle seen by every caller of getQTbean
     * at once. The private constructor fills it when the class loads and EquityRegDB is created.
     */
    private static EquityRegionalBundle equityBundle;

    private EquityRegionalMemoryDB() {
        try {
            equityBundle = new EquityRegionalBundle();
        } catch (Exception e) {
            /* IGNORE */        }
    }

    public void setEquityRegBundle(EquityRegionalBundle equityBundle) {
        EquityRegionalMemoryDB.equityBundle = equityBundle;
    }

    public EquityRegionalBundle getEquityRegBundle() {
        return equityBundle;
    }

    public static synchronized EquityRegionalMemoryDB getInstance() {
        return EquityRegDB;
    }

    public QTMessageBean getQTbean(String ticker) {
        return equityBundle.getEquityRegionalQuote(ticker);
    }
}
