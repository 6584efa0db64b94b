/*
 * Singleton that creates its subscription channels at class load and spreads ticker subscriptions
 * across them. The channel count comes from NUMBER_OF_SUBSCRIPTION_CHANNELS, and the channels are
 * named "tsqStr 0" upward. Each subscription goes to the channel with the smallest getUpdateCount.
 */
package ntp.tsq;

import java.sql.Timestamp;

import ntp.tsq.channel.TSQSubsChannel;
import ntp.util.CPDProperty;

public class TSQSubsManager {

    private static  volatile TSQSubsManager instance = new TSQSubsManager();

    
    /**
     * Filled once by startSubscriptionChannels and never resized afterwards.
     */
    private TSQSubsChannel[] channelArray=null;

    
    private TSQSubsManager(){
        startSubscriptionChannels();
    }
    public static TSQSubsManager getInstance(){
        return instance;
    }
    
    /**
     * This method subscribes a ticker on the least used channel
     * @param ticker
     */
    public void subscribeTSQSymbol(String ticker){
        TSQSubsChannel channel = getLeastUsedChannel();
        channel.subscribeTSQSymbol(ticker);
        System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker "+ ticker +" got channel "+channel.getName()+"" +
        		"with channel count: " +channel.getUpdateCount());
    }
    
    /**
     * Create the subscription channels; the count is read from the
     * properties and defaults to 4
     */
    private void startSubscriptionChannels(){
        int channelThreadCounter = 4;
        try{
            // A missing or non-numeric value makes parseInt throw, so the catch falls back to 4
            // channels.
            channelThreadCounter = Integer.parseInt(CPDProperty.getInstance().getProperty("NUMBER_OF_SUBSCRIPTION_CHANNELS"));
        }catch(Exception e) {
            System.out.println(new Timestamp(System.currentTimeMillis()) + " Exception in CPDProperty - Missing key NUMBER_OF_SUBSCRIPTION_CHANNELS");
            channelThreadCounter = 4;
        }
        channelArray = new TSQSubsChannel[channelThreadCounter];
        for(int i=0;i< channelThreadCounter; i++){
            TSQSubsChannel channel = new TSQSubsChannel("tsqStr " +i);
            channelArray[i] = channel;
        }
    }
  

    
    /**
     * Get the least used channel
     * @return
     */
    private synchronized TSQSubsChannel getLeastUsedChannel() {
        // The first channel is returned at once if its count is zero. Otherwise the scan keeps the
        // lowest count, and ties stay with the earlier index, because the comparison is strictly
        // less than.
        long leastUsedChannelCount = channelArray[0].getUpdateCount();
        int leastUsedChannelIndex = 0;        
        if(leastUsedChannelCount == 0) return channelArray[0];
        for(int i=1; i<channelArray.length; i++) {
            long nextChannelCount = channelArray[i].getUpdateCount();
            // With counts 5, 3, 3 and 7, index 1 is chosen.
            if(nextChannelCount < leastUsedChannelCount) {
                leastUsedChannelCount = nextChannelCount;
                leastUsedChannelIndex = i;
            }
        }
        return channelArray[leastUsedChannelIndex];
    }
}
