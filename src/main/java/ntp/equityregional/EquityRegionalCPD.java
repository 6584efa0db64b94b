/*
 * Runs the regional equity flow once from main. It snaps the hard-coded ticker list, reads sync
 * snap data for one ticker, fills the exchange maps, then starts the subscription manager and
 * subscribes every stored ticker.
 */
package ntp.equityregional;

import ntp.equityregional.snap.EquityRegionalSnapManager;
import ntp.equityregional.subs.EquityRegionalSubscriptions;
import ntp.equityregional.util.EquityRegionalExchangesPopulator;
import ntp.util.ExchangeMapPopulator;

public class EquityRegionalCPD {
    public static void main(String[] argv) {

        String tkrs[] = {"DFS-B/N"};

        //TODO: Set this appropriately. Do we need a sync request?
        boolean bSyncRequest = true;

        char  query ='S';
        boolean bMsgLog = true;
        boolean bByteLog = false;

        //Initialize the snap manager and issue the snaps.

        final  EquityRegionalSnapManager snapManager = EquityRegionalSnapManager.getInstance();
        snapManager.initializeSnap(tkrs, bMsgLog, bByteLog, bSyncRequest, false,query);
        snapManager.executeSnaps();
        snapManager.getSyncSnapData("PEP/Z");

        query='E';


        ExchangeMapPopulator.getInstance().populateExchangeMap();

        // initializeSubsription must run before openAll, which loops over the stored array.
        // startSubscription calls Start only on its first use.
        final  EquityRegionalSubsManager equitySubscriptionManager = EquityRegionalSubsManager.getInstance();

        EquityRegionalExchangesPopulator.getDefaultInstance();
        equitySubscriptionManager.initializeSubsription(tkrs, bMsgLog, bByteLog);
        //Start the subscription.
        equitySubscriptionManager.startSubscription();
        equitySubscriptionManager.openAll(false);
        new EquityRegionalSubscriptions();
        System.out.printf("Done!!\n");
	}

}
