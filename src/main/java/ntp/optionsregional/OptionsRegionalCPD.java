/*
 * Runs one snapshot request and then a live subscription for a single option ticker. It sets up
 * the snap manager with the ticker array and logging, sync and query flags, executes the snaps and
 * reads back the synchronous snap data for that ticker. It then loads the default exchanges
 * populator and configures and starts the subscription manager, then subscribes every ticker.
 */
package ntp.optionsregional;

import ntp.optionsregional.snap.OptionsRegionalSnapManager;
import ntp.optionsregional.subs.OptionsRegionalSubscriptions;
import ntp.optionsregional.util.OptionsRegionalExchangesPopulator;

public class OptionsRegionalCPD
{             
	public static void main(String[] args) 
  	{		     

		final String[] tkrs = { "O:GOOG\\12H24\\675.00/Z"};  
	  
      boolean bMsgLog = true;
      boolean bByteLog = false;
      boolean sync = true;
      char qry='S';
	  
	  OptionsRegionalSnapManager mgr = OptionsRegionalSnapManager.getInstance();
	  mgr.initializeSnap(tkrs, bMsgLog, bByteLog, sync, false, qry);
	  mgr.executeSnaps();
	  
	  mgr.getSyncSnapData("O:GOOG\\12H24\\675.00/Z");
	  
	  OptionsRegionalExchangesPopulator.getDefaultInstance();
	  
	  OptionsRegionalSubsManager subsManager = OptionsRegionalSubsManager.getInstance();
      // The ticker array must be stored here before openAll runs, because openAll loops over the
      // stored array.
      subsManager.initializeSubsription(tkrs, bMsgLog, bByteLog);
      subsManager.startSubscription();
      // openAll does not read its boolean argument, so passing false changes nothing.
      subsManager.openAll(false);
      new OptionsRegionalSubscriptions();
      System.out.printf("Done!!\n");
  	}
}
