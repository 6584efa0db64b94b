package ntp.market.stat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ntp.equity.bean.QTCPDMessageBean;

/**
 * The collector's cache: the latest trade state of each ticker (MarketStatQTMessageBeanUpdater
 * merges the trades that are not eligible into it).
 */
public class MarketStatQTMessageQueue {

	private static MarketStatQTMessageQueue instance = new MarketStatQTMessageQueue();
	private Map<String, QTCPDMessageBean> subsData = new ConcurrentHashMap<String, QTCPDMessageBean>();

	private MarketStatQTMessageQueue() {}

	public static MarketStatQTMessageQueue getInstance() {
		return instance;
	}

	public Map<String, QTCPDMessageBean> getSubsData() {
		return subsData;
	}
}
