package ntp.market.stat.distributor;

import java.sql.Timestamp;

import ntp.market.stat.MarketStatUpdater;

/**
 * Started with MarketStatSubscriptions: each second, prints the market statistics when they have
 * changed.
 */
class SubscriptionUpdater implements Runnable {

	public void run() {
		String printed = "";
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			String statistics = MarketStatUpdater.getInstance().getStatistics();
			if (!statistics.equals(printed)) {
				System.out.print(new Timestamp(System.currentTimeMillis()) + " Market statistics:\n" + statistics);
				printed = statistics;
			}
		}
	}
}
