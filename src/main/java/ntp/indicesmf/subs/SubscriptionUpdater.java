package ntp.indicesmf.subs;

import ntp.indicesmf.streamer.IndicesMFQTMessageQueue;

/**
 * Publishes the beans of IndicesMFQTMessageQueue's queue as the equity CPD's updater does. The
 * bonds writer queue is not drained: its beans are in this queue too.
 */
class SubscriptionUpdater extends ntp.equity.subs.SubscriptionUpdater {

	SubscriptionUpdater() {
		super(IndicesMFQTMessageQueue.getInstance().getmQueue());
	}
}
