/*
 * The first test serves a feed file and subscribes a JMS consumer to topic QT. Each message is
 * decoded as an int, a UTF ticker and a deflated body. A tier ticker is inserted before TSQCPD's
 * main runs, a host subscribes four symbols, and expect polls the collected messages. The second
 * test loads the producer in its own class loader with a temp environment.properties. The third
 * feeds a queue to the distributor thread. The fourth checks condition codes.
 */
package ntp.tsq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rentaro.messagequeue.MessageQueue;

import ntp.distributor.TopicWatch;
import ntp.marketScanner.DBManager;
import ntp.tsq.bean.TSQDistributorBean;
import ntp.tsq.distributor.TSQJMSMessageProducer;
import ntp.tsq.distributor.TSQMessageDistributor;
import ntp.tsq.subs.TSQSubscriptions;
import ntp.tsq.util.TSQConditionCodeGenerator;
import ntp.util.NTPConstants;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in, a host in the process subscribing: a ticker's composite
 * and per-exchange streams, a tier ticker's pink streams and a Canadian one; each trade and quote
 * reaches the topic as count, ticker and the bean's deflated KEY=value lines.
 */
class TSQCPDTest {

	/**
	 * Copy-on-write because the JMS listener thread appends while the test thread scans.
	 */
	final List<String> got = new CopyOnWriteArrayList<String>();

	@Test
	void publishesTheTradesAndQuotesOfTheSymbolsAHostSubscribes(@TempDir Path dir) throws Exception {
		// A random suffix keeps this run's TIER_TICKERS row its own.
		String pink = "TQP" + (int) (Math.random() * 1e6);
		Files.write(dir.resolve("feed.txt"), List.of(
				"EQBbo|tkr=TQI|protocol=10|_bid=150|_ask=151|_bidSize=5|_askSize=6|_bidMktCtr=XNYS|_askMktCtr=ARCX",
				"EQTrade|tkr=TQI|protocol=10|_trdPrc=150.5|_trdVol=100|_trdID=7|_mktCtr=XNYS|_setlType=1",
				"EQTrade|tkr=TQI/N|protocol=10|_trdPrc=999|_trdVol=1|_mktCtr=XNYS",
				"EQQuote|tkr=TQI/N|protocol=10|_bid=150.1|_ask=150.9|_bidSize=1|_askSize=2|_mktCtr=XNYS",
				"EQQuote|tkr=TQI/P|protocol=10|_bid=0|_ask=0|_mktCtr=ARCX",
				"EQBboMM|tkr=" + pink + "/PK|protocol=9|_bid=0.5|_ask=0.6|_bidSize=100|_askSize=200",
				"EQTrade|tkr=TQC.CA/TO|protocol=20|_trdPrc=2|_trdVol=10|_mktCtr=XTSE|_setlType=2"));
		NTPConstants.PORT = new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
		TopicWatch topic = new TopicWatch();
		// Connects to the broker that TopicWatch runs.
		Connection c = new ActiveMQConnectionFactory(topic.server.url()).createConnection();
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		s.createConsumer(s.createTopic("QT")).setMessageListener(m -> {
			try {
				BytesMessage b = (BytesMessage) m;
				// The reads follow the message layout: an int, a UTF string, then the deflated
				// bean.
				String head = b.readInt() + " " + b.readUTF();
				byte[] rest = new byte[(int) b.getBodyLength()];
				// The buffer is sized to the whole body. readBytes returns how many bytes
				// remained, and that count bounds the inflated stream.
				InflaterInputStream bean = new InflaterInputStream(new ByteArrayInputStream(rest, 0, b.readBytes(rest)));
				got.add(head + "\n" + new String(bean.readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				// A failure becomes text in got, so it shows up in the assertion message.
				got.add(e.toString());
			}
		});
		c.start();
		// The insert happens before main so the tier table is read with it. The delete in finally
		// runs whether main throws or not.
		DBManager.getConnection().createStatement().execute("INSERT INTO TIER_TICKERS VALUES ('" + pink + "', 'PK')");
		try {
			TSQCPD.main(new String[0]);
		} finally {
			DBManager.getConnection().createStatement().execute("DELETE FROM TIER_TICKERS WHERE TICKER = '" + pink + "'");
		}
		// TQC.T is published under that name although the feed line is TQC.CA/TO. .TIME must stay
		// unsubscribed.
		TSQSubscriptions.subscribe("host", new Object[] { "TQI", pink, "TQC.T", ".TIME" });

		expect(" TQI", "MT=1", "TC=n", "TP=150.5", "TS=100", "TQ=7", "C1=2", "BP=150.0", "AP=151.0", "BC=n", "AC=p");
		expect(" TQI", "MT=3", "BP=150.0", "BS=5");
		expect(" TQI", "MT=4", "BP=150.1", "AP=150.9", "BC=n", "AC=n");
		expect(" " + pink, "MT=3", "BP=0.5", "AS=200", "BC=u");
		expect(" TQC.T", "MT=1", "TP=2.0", "TC=to", "C1=14");
		assertTrue(TSQSubscriptions.isSubscribed(pink) && !TSQSubscriptions.isSubscribed(".TIME"));
		// Neither TQI/N's trade at 999 nor TQI/P's zero quote may appear in any message.
		assertFalse(got.stream().anyMatch(m -> m.contains("TP=999") || m.contains("BP=0.0")), got.toString());
	}

	/** Waits (at most 30 s) for a message of the ticker holding each of the lines. */
	void expect(String ticker, String... lines) throws InterruptedException {
		// Polls every 100 ms for up to 30 s, then asserts once more so the failure lists every
		// message.
		for (long end = System.currentTimeMillis() + 30000; !holds(ticker, lines) && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		assertTrue(holds(ticker, lines), ticker + " " + Arrays.toString(lines) + ": " + got);
	}

	boolean holds(String ticker, String... lines) {
		// Wrapping each line in newlines matches it whole, so "BP=150.0" does not match
		// "BP=150.05". The leading space in the callers' tickers anchors them right after the
		// count.
		return got.stream().anyMatch(m -> m.contains(ticker + "\n") && Arrays.stream(lines).allMatch(l -> m.contains("\n" + l + "\n")));
	}

	/** QoS is off by default, so a QoS template without "?" stops no publishing. */
	@Test
	void publishesWithAQosTemplateLackingTheAddressMark(@TempDir Path dir) throws Exception {
		TopicWatch topic = new TopicWatch();
		// JMS_QT_QOS has no "?", which the test expects to be harmless.
		Files.writeString(dir.resolve("environment.properties"), "JMS_CLIENT_ID=QOS\nJMS_QT_TOPIC_NAME=QT\nJMS_QT_QOS=tcp://\n");
		// The temp folder comes first, so its environment.properties is found before any other
		// copy.
		List<URL> urls = new ArrayList<URL>(List.of(dir.toUri().toURL()));
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(Path.of(path).toUri().toURL());
		// With the platform loader as parent, the producer and bean classes load anew with fresh
		// statics. That is why they are used by reflection.
		ClassLoader own = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		ClassLoader was = Thread.currentThread().getContextClassLoader();
		// The context loader is restored in finally so later tests see the original.
		Thread.currentThread().setContextClassLoader(own);
		try {
			Object producer = own.loadClass(TSQJMSMessageProducer.class.getName()).getConstructor().newInstance();
			Object bean = own.loadClass(TSQDistributorBean.class.getName()).getConstructor().newInstance();
			bean.getClass().getMethod("setTicker", String.class).invoke(bean, "TQQ");
			bean.getClass().getMethod("setBytes", byte[].class).invoke(bean, "K=v\n".getBytes());
			producer.getClass().getMethod("handleMessage", bean.getClass()).invoke(producer, bean);
		} finally {
			Thread.currentThread().setContextClassLoader(was);
		}
		topic.expect("TQQ", "K=v");
	}

	/** An element of another type, or a bean the handler fails on, stops none after it. */
	@Test
	void distributorGoesOnAfterAFailedElement() throws Exception {
		List<String> handled = new CopyOnWriteArrayList<String>();
		TSQMessageDistributor distributor = new TSQMessageDistributor();
		distributor.setMessageQueue(new MessageQueue());
		// substring(1) throws on the empty ticker, so that bean fails. "AB" yields "B".
		distributor.setDistributionHandler(bean -> handled.add(bean.getTicker().substring(1)));
		distributor.getMessageQueue().add(bean(""));
		distributor.getMessageQueue().add("not a bean");
		distributor.getMessageQueue().add(bean("AB"));
		Thread t = new Thread(distributor);
		// Daemon, so the distributor's loop does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		// Waits up to 5 s for the first handled bean.
		for (long end = System.currentTimeMillis() + 5000; handled.isEmpty() && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		assertEquals(List.of("B"), handled);
	}

	static TSQDistributorBean bean(String ticker) {
		TSQDistributorBean bean = new TSQDistributorBean();
		bean.setTicker(ticker);
		return bean;
	}

	/** A condition that leaves the trade out of the VWAP wins over one that does not. */
	@Test
	void conditionCodes() {
		// All zero gives "0". The fourth argument 3 alone gives "7".
		assertEquals("0", TSQConditionCodeGenerator.generateConditionCode(0, 0, 0, 0));
		assertEquals("18", TSQConditionCodeGenerator.generateConditionCode(0, 1, 1, 1));
		assertEquals("5", TSQConditionCodeGenerator.generateConditionCode(0, 2, 9, 1));
		assertEquals("7", TSQConditionCodeGenerator.generateConditionCode(0, 0, 0, 3));
		assertEquals("14", TSQConditionCodeGenerator.generateCanadianConditionCode(1, 1, 0, 0));
	}
}
