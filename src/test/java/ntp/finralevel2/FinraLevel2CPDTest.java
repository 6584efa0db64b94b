package ntp.finralevel2;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import ntp.finralevel2.distributor.FinraLevel2QueryWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each program runs from its main in a JVM of its own, with a folder holding its settings first on
 * the classpath; the CPD through this class's main, which points NTPConstants at the feed stand-in.
 */
class FinraLevel2CPDTest {

	@TempDir
	Path dir;
	Path conf, mm;
	List<Process> running = new ArrayList<Process>();

	@BeforeEach
	void setUp() throws Exception {
		conf = Files.createDirectories(dir.resolve("conf"));
		mm = Files.createDirectories(dir.resolve("mm"));
		Files.writeString(conf.resolve("environment.properties"), "MARKET_MAKER_DATA_DIRECTORY=" + mm
				+ "/\nBACKUP_MARKET_MAKER_DATA_DIRECTORY=" + Files.createDirectories(dir.resolve("done")) + "/\n");
	}

	@AfterEach
	void tearDown() throws Exception {
		for (Process p : running) {
			p.destroy();
			p.waitFor();
		}
		for (File log : dir.toFile().listFiles((d, n) -> n.endsWith(".log"))) {
			System.out.print(Files.readString(log.toPath()));
		}
	}

	void start(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", conf + File.pathSeparator + System.getProperty("java.class.path"), main));
		cmd.addAll(List.of(args));
		running.add(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve(main + ".log").toFile()).start());
	}

	/** the first non-null answer, polled for at most 30 s */
	static <T> T await(Callable<T> answer) throws Exception {
		T got = answer.call();
		for (long end = System.currentTimeMillis() + 30000; got == null && System.currentTimeMillis() < end; got = answer.call()) {
			Thread.sleep(200);
		}
		return got;
	}

	@Test
	void writerSelfTestLinesEndUpInARolledFile() throws Exception {
		start(FinraLevel2QueryWriter.class.getName());
		File rolled = await(() -> {
			File[] done = mm.toFile().listFiles((d, n) -> n.endsWith(".C"));
			Arrays.sort(done);
			return done.length > 0 ? done[0] : null;
		});
		assertNotNull(rolled);
		try (InputStream in = new java.io.FileInputStream(rolled)) {
			assertTrue(new String(in.readNBytes(60)).startsWith("Hello, This is your 1 message"));
		}
	}
}
