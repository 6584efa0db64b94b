package ntp.tsq;

import java.sql.Timestamp;

import ntp.tsq.subs.TSQSubscriptions;
import ntp.util.ExchangeMapPopulator;
import ntp.util.TierTickerRetriever;

public class TSQCPD {
	
    /**
     * Fills the exchange map and ticker cache first, then forces TSQSubsManager creation, which
     * builds its subscription channels, then loads TSQSubscriptions, whose updater thread starts
     * the publisher and subscribes the symbols a host asks for.
     */
    public static void main(String[] args) {
    	ExchangeMapPopulator.getInstance().populateExchangeMap();
        TierTickerRetriever.getInstance().populateTickerCache();
        TSQSubsManager.getInstance();
        new TSQSubscriptions();
        System.out.printf(new Timestamp(System.currentTimeMillis()) +" TSQ CPD initialization complete");
    }
}
