/*
 * Static blocks run in order on class load: Logger initialises with errors swallowed, then a
 * SubscriptionUpdater thread starts.
 */
package ntp.equity.subs;

import com.rentaro.util.Logger;

public class EquitySubscriptions {

	
	static
	{
		try
		{
			Logger.init();
		}
		catch(Exception e)
		{
			// logger initialization failure is ignored
		}
	}

	
	private static Thread subRunner = null;
	
	static
	{
		subRunner = new Thread(new SubscriptionUpdater());
		subRunner.start();
	}
	
	
}
