package ntp;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ntp.util.JobRun;
import ultracache.FeedServer;

/**
 * A batch job run as the README starts it: its main in a JVM of its own, with a folder holding
 * copies of the shipped settings (and the test's values) first on the classpath, against a feed
 * server and an HTTP listener on free ports. That JVM starts through JobRun's main, which points
 * NTPConstants at the feed server and calls the job's main.
 */
public class JobRunner {
	public final FeedServer feed;
	/** the path and query of each HTTP request, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer http;
	private final Path dir, conf;

	public JobRunner(Path dir, String... feedLines) throws IOException {
		this.dir = dir;
		Files.write(dir.resolve("feed.txt"), List.of(feedLines));
		feed = new FeedServer(0, dir.resolve("feed.txt").toString(), 0);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			requests.add(x.getRequestURI().toString());
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		http.start();
		conf = Files.createDirectories(dir.resolve("conf"));
	}

	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	/** Copies the shipped settings file with these lines after it (a later key wins). */
	public void settings(String file, String... lines) throws IOException {
		try (InputStream in = JobRunner.class.getResourceAsStream("/" + file)) {
			Files.writeString(conf.resolve(file), new String(in.readAllBytes()) + "\n" + String.join("\n", lines) + "\n");
		}
	}

	/** Runs the main with these arguments (for at most 60 s) and prints its output. */
	public void run(Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", conf + File.pathSeparator + System.getProperty("java.class.path"), JobRun.class.getName(),
				Integer.toString(feed.port()), main.getName()));
		cmd.addAll(List.of(args));
		File log = dir.resolve("out.log").toFile();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		System.out.print(Files.readString(log.toPath()));
	}
}
