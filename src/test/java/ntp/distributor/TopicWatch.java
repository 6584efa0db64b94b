package ntp.distributor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ibus.MessageServer;

/**
 * A message server on a free port, where the iBus stand-in of this JVM publishes from now on, and
 * the latest message of each ticker on the topic QT (environment.properties), as MessageServer
 * gives it: "count ticker", then the bean's KEY=value lines.
 */
public class TopicWatch {

	public final MessageServer server;
	public final Map<String, String> latest = new ConcurrentHashMap<String, String>();

	public TopicWatch() throws Exception {
		server = new MessageServer(0);
		System.setProperty("java.naming.provider.url", server.url());
		server.watch("QT", m -> latest.put(m.substring(m.indexOf(' ') + 1, m.indexOf('\n')), m));
	}

	/** Waits (at most 30 s) until the ticker's latest message holds each of the lines. */
	public void expect(String ticker, String... lines) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !holds(ticker, lines) && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		assertTrue(holds(ticker, lines), ticker + " " + Arrays.toString(lines) + ": " + latest.get(ticker));
	}

	private boolean holds(String ticker, String... lines) {
		String m = latest.get(ticker);
		return m != null && Arrays.stream(lines).allMatch(l -> m.contains("\n" + l + "\n"));
	}
}
