/*
 * Serves OptionSnap blobs for IBM and MSFT from one FeedServer shared by the class. Each test runs
 * one chain-time calculator on root IBM against that server and checks what it prints. The class
 * timeout of 60 s ends a test whose tool would otherwise wait for ever.
 */
package ntp.harness.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ultracache.FeedServer;

/** A tool that never gets its session would otherwise wait for ever. */
@Timeout(60)
class OptionsChainTimeTest {

	static FeedServer server;

	@BeforeAll
	static void serve(@TempDir Path dir) throws Exception {
		Path data = dir.resolve("feed.txt");
		Files.write(data, List.of(
				"BlobTable|qry=OptionSnap|tkr=IBM|cols=Description,Name,Strike|row=IBM Jan 150 Call,O:IBM\\25A150,150|row=IBM Jan 150 Put,O:IBM\\25M150,150",
				"BlobTable|qry=OptionSnap|tkr=MSFT|cols=Description|row=MSFT Jan 400 Call"));
		server = new FeedServer(0, data.toString(), 0);
	}

	/** what the tool prints for root IBM */
	private static String printed(Runnable tool) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			tool.run();
		} finally {
			System.setOut(stdout);
		}
		System.out.print(b);
		return b.toString();
	}

	@Test
	void ultraChanCalculatorPrintsTheRootsChainSize() {
		String out = printed(() -> {
			OptionsChainTimeUltraChanCalculator cal = new OptionsChainTimeUltraChanCalculator();
			cal.setTicker("IBM");
			cal.setPort(server.port());
			cal.setIp("127.0.0.1");
			cal.calculateChainFetchTime();
		});
		assertTrue(out.contains("Total time taken to return results for ticker: IBM = "));
		// Only IBM's table is counted: two rows and three columns (Description, Name, Strike).
		// MSFT's single one-column row is not included.
		assertTrue(out.contains("Total number of rows: 2\nTotal number of Columns: 3"));
	}

	@Test
	void snapCalculatorPrintsTheSameThroughHarnessSnapUtil() {
		String out = printed(() -> {
			OptionsChainTimeSnapCalculator cal = new OptionsChainTimeSnapCalculator();
			cal.setTicker("IBM");
			cal.setPort(server.port());
			cal.setIp("127.0.0.1");
			cal.calculateChainFetchTime();
		});
		assertTrue(out.contains("Total number of rows: 2\nTotal number of Columns: 3"));
	}
}
