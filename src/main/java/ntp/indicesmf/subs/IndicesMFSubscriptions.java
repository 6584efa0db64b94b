package ntp.indicesmf.subs;

import com.rentaro.util.Logger;

//A class to perform indices/MF/ETF subscriptions in a separate thread

public class IndicesMFSubscriptions {
    private static Thread subRunner;

		static {
			try {
				Logger.init();
			} catch (Exception e) {
			}

			// Runs once, on class load; the updater thread starts even when Logger.init throws.
			subRunner = new Thread(new SubscriptionUpdater());
			subRunner.start();
		}
}
