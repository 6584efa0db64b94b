package ntp.level2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.db.connection.DatabaseConnectionManager;
import ntp.level2.collector.Level2CPD;
import ntp.level2.collector.MM2Receiver;
import ntp.level2.subs.Level2SubscriptionManager;
import ntp.util.NTPConstants;
import ultracache.FeedServer;

/**
 * Each program runs in a JVM of its own with a folder holding its environment.properties (a free
 * dispatcher port) and cpd.properties first on the classpath, against a feed stand-in started here;
 * a client on the dispatcher port reads the books, each ended by '?'.
 */
class Level2Test {

	static final String FEED = String.join("\n",
			"Image|tkr=TRER/QX/NITE|protocol=14|_bid=1.5|_ask=1.6|_bidSize=500|_askSize=300|_bidMktCtr=NITE",
			"EQQuoteMM|tkr=TRER/QX/ETMM|protocol=12|_mmid=ETMM|_bid=1.49|_ask=1.61|_bidSize=100|_askSize=100",
			"EQQuoteMM|tkr=TRER/QX/GSCO|protocol=13|_mmid=GSCO|_bid=1.45|_ask=1.65|_bidSize=200|_askSize=100",
			"Image|tkr=OTHR/NITE|protocol=14|_bid=20|_ask=20.1|_bidSize=100|_askSize=100|_bidMktCtr=NITE",
			"EQQuoteMM|tkr=OTHR/GSCO|protocol=13|_mmid=GSCO|_bid=19.9|_ask=20.2|_bidSize=200|_askSize=100");

	@TempDir
	Path dir;
	Process cpd;
	Socket client;

	/**
	 * The CPD's host: the feed's port from its argument, Level2CPD.main at its first input line,
	 * then each line's keys to Level2SubscriptionManager.subscribe.
	 */
	public static class Host {
		public static void main(String[] args) throws Exception {
			NTPConstants.PORT = Integer.parseInt(args[0]);
			Level2CPD.getInstance();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			in.readLine();
			Level2CPD.main(new String[0]);
			for (String line; (line = in.readLine()) != null;) {
				Level2SubscriptionManager.subscribe("host", line.split(","));
			}
		}
	}

	/** Starts main with these settings and connects the client to its dispatcher. */
	void start(Class<?> main, String env, String cpdProperties, String... args) throws Exception {
		Path conf = Files.createDirectories(dir.resolve("conf"));
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Files.writeString(conf.resolve("environment.properties"), "MESSAGE_DISPATCHER_PORT_NUMBER=" + port + "\n" + env);
		Files.writeString(conf.resolve("cpd.properties"), cpdProperties);
		List<String> cmd = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", conf + File.pathSeparator + System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(List.of(args));
		cpd = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
		for (long end = System.currentTimeMillis() + 20000; client == null;) {
			try {
				client = new Socket("127.0.0.1", port);
			} catch (IOException e) {
				assertTrue(System.currentTimeMillis() < end && cpd.isAlive(), "no dispatcher on " + port);
				Thread.sleep(100);
			}
		}
		client.setSoTimeout(20000);
		Thread.sleep(300);
	}

	@AfterEach
	void stop() throws Exception {
		if (cpd != null) {
			cpd.destroy();
			cpd.waitFor();
			System.out.print(log());
		}
	}

	String log() throws IOException {
		return Files.readString(dir.resolve("out.log"));
	}

	void send(String line) throws IOException {
		cpd.getOutputStream().write((line + "\n").getBytes());
		cpd.getOutputStream().flush();
	}

	/** The first book of the ticker that holds the text. */
	String book(String ticker, String text) throws IOException {
		InputStream in = client.getInputStream();
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) >= 0;) {
			if (c != '?') {
				b.append((char) c);
			} else if (b.toString().startsWith(ticker + "|") && b.toString().contains(text)) {
				return b.toString();
			} else {
				b.setLength(0);
			}
		}
		return null;
	}

	/** Waits until the log holds the text that many times. */
	void waitLog(String text, int times) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; log().split(text, -1).length <= times;) {
			assertTrue(System.currentTimeMillis() < end, "no " + text);
			Thread.sleep(100);
		}
	}

	/** Runs the statement with these values on the Oracle role's connection. */
	static void sql(String statement, String... values) throws Exception {
		PreparedStatement ps = DatabaseConnectionManager.getConnection().prepareStatement(statement);
		for (int i = 0; i < values.length; i++) {
			ps.setString(i + 1, values[i]);
		}
		ps.executeUpdate();
	}

	/** The port of a feed stand-in serving these lines. */
	String feed(String lines) throws Exception {
		Files.writeString(dir.resolve("feed.txt"), lines);
		return "" + new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
	}

	/** ZZA's tickers lose protocol 12 today (table); the watched file, edited later, drops OTHR's 14. */
	@Test
	void level2CPDSendsEachTickersBookWithoutTheJumpedProtocols() throws Exception {
		sql("INSERT INTO mergent_corporate_data (primary_ticker, exchange_code, next_exchange, description, effective_date) "
				+ "VALUES (?, ?, 'ZZB', 'Exchange Change', TO_CHAR(sysdate, 'mm/dd/yyyy'))", "TRER", "ZZA");
		try {
			Path jump = dir.resolve("jump.properties");
			Files.writeString(jump, "# no jumps yet\n");
			start(Host.class, "CACHE_BOOK=YES\n", "WATCH_DIRECTORY=" + dir + "\nWATCH_FILE=" + jump
					+ "\nEXCHG_PROTOCOL_DATA=ZZA,12\nNO_OF_CHANNELS=2\n", feed(FEED));
			send("");
			assertEquals("TRER.PK|NITE,1.5000,500,1.6000,300,0|GSCO,1.4500,200,1.6500,100,0", book("TRER.PK", "GSCO"));

			Files.writeString(jump, "DATA=OTHR,a,b,14\n");
			waitLog("Updating tickerMap for OTHR", 1);
			send("OTHR");
			assertEquals("OTHR|GSCO,19.90,200,20.20,100,0", book("OTHR", "GSCO"));
		} finally {
			sql("DELETE FROM mergent_corporate_data WHERE primary_ticker = ? AND exchange_code = ?", "TRER", "ZZA");
		}
	}

	/** A host's key T.PK.MM2 subscribes T at its tier of TIER_TICKERS; the book comes as T.PK. */
	@Test
	void subscribeTakesAPinkTickerAtItsTier() throws Exception {
		String t = "L2T" + (int) (Math.random() * 1e6);
		sql("INSERT INTO TIER_TICKERS (TICKER, TIER) VALUES (?, 'QB')", t);
		try {
			start(Host.class, "", "", feed("EQQuoteMM|tkr=" + t + "/QB/NITE|protocol=13|_mmid=NITE|_bid=0.051|_ask=0.06|_bidSize=5000|_askSize=100"));
			send("");
			send(t + ".PK.MM2");
			assertEquals(t + ".PK|NITE,0.0510,5000,0.0600,100,0", book(t + ".PK", "NITE"));
		} finally {
			sql("DELETE FROM TIER_TICKERS WHERE TICKER = ?", t);
		}
	}

	/** The cached book, printed at the open complete, puts the asks of zero last, by MMID. */
	@Test
	void cachedBookPutsZeroAsksLastByMmid() throws Exception {
		start(Host.class, "CACHE_BOOK=YES\n", "", feed(String.join("\n", FEED.split("\n")[0],
				"Image|tkr=TRER/QX/GSCO|protocol=14|_bid=1.4|_ask=0|_bidMktCtr=GSCO",
				"Image|tkr=TRER/QX/ETMM|protocol=14|_bid=1.3|_ask=0|_bidMktCtr=ETMM")));
		send("");
		waitLog(" asks: ", 1);
		assertTrue(log().contains(" asks: NITE 1.6 ETMM 0.0 GSCO 0.0\n"), log());
	}

	@Test
	void mm2ReceiverStartsTheDispatcherAndTheParsers() throws Exception {
		start(MM2Receiver.class, "NUMBER_OF_PARSER_THREADS=2\n", "");
		waitLog("MM2MessgeAggregator - aggregation time : 450", 2);
	}
}
