/*
 * Class loading calls Logger.init, swallowing any exception, then starts a SubscriptionUpdater on
 * a new thread.
 */
package ntp.market.stat.distributor;

import com.rentaro.util.Logger;

public class MarketStatSubscriptions
{
    private static Thread subRunner; 
    static
    {
        try {Logger.init();} catch (Exception e){}
        subRunner = new Thread( new SubscriptionUpdater() );
        subRunner.start();
    }    
}
