package ntp.indicesmf;

import ntp.indicesmf.subs.IndicesMFSubscriptions;
import ntp.indicesmf.util.IndicesMFTickersPopulator;

/**
 * The indices, mutual-fund and bond CPD: subscribes the feed's index and mutual-fund tickers on
 * one channel; the beans go out through the distributor that IndicesMFSubscriptions starts.
 */
public class IndicesMFCPD {
	public static void main(String[] args) {
		new IndicesMFSubscriptions();
		IndicesMFTickersPopulator.getInstance().initialize();
		new IndicesMFSubsChannel("IndicesMFChan").subscribeTickers(IndicesMFTickersPopulator.getInstance().getAllTickers());
	}
}
