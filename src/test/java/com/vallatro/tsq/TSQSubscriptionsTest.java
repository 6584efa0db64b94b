/*
 * Checks two static registries that live for the whole JVM. MasterTSQSubscriptions is polled until
 * its background updater catches up, while TSQTrades is queried synchronously after three trades
 * for one ticker.
 */
package com.vallatro.tsq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import com.vallatro.bean.TSQBean;

/**
 * MasterTSQSubscriptions: the keys of every user's latest list, refreshed by its updater thread;
 * TSQTrades: the latest trade of each market center per ticker.
 */
class TSQSubscriptionsTest {

	@Test
	void subscriptionsAreTheKeysOfEveryUsersLatestList() throws Exception {
		MasterTSQSubscriptions.subscribe("a", new Object[] { "IBM", "MSFT" });
		MasterTSQSubscriptions.subscribe("b", new Object[] { "IBM" });
		// Both users' lists are merged, so both tickers become subscribed.
		waitFor(() -> MasterTSQSubscriptions.isSubscribed("MSFT") && MasterTSQSubscriptions.isSubscribed("IBM"));
		MasterTSQSubscriptions.subscribe("a", new Object[] { "AAPL" });
		// User a's new list replaces the old one: the second ticker drops out because no other
		// user holds it, while the first stays through user b.
		waitFor(() -> MasterTSQSubscriptions.isSubscribed("AAPL") && !MasterTSQSubscriptions.isSubscribed("MSFT"));
		assertTrue(MasterTSQSubscriptions.isSubscribed("IBM"));
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 100 ms for up to 10 s, since the updater refreshes on its own thread; the
		// final assertTrue turns a timeout into a failure.
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		assertTrue(done.call());
	}

	@Test
	void tradesKeepTheLatestOfEachMarketCenter() {
		TSQTrades.add(trade("n", 1.0));
		TSQTrades.add(trade("q", 2.0));
		// Replaces the 1.0 trade of centre n, leaving prices 3.0 (centre n) and 2.0 (centre q).
		TSQTrades.add(trade("n", 3.0));
		List<?> trades = TSQTrades.get("TQT");
		assertEquals(2, trades.size());
		assertTrue(trades.stream().map(t -> ((TSQBean) t).getTradePrice()).allMatch(p -> p == 2.0 || p == 3.0), trades.toString());
		// An unknown ticker gives an empty list rather than null.
		assertTrue(TSQTrades.get("OTHER").isEmpty());
	}

	static TSQBean trade(String marketCenter, double price) {
		TSQBean bean = new TSQBean();
		bean.setTicker("TQT");
		bean.setMessageType(TSQBean.TYPE_TRADE);
		bean.setTradeMarketCenter(marketCenter);
		bean.setTradePrice(price);
		return bean;
	}
}
