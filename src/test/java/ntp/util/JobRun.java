package ntp.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ultracache.FeedServer;

/**
 * Runs a program's main in a JVM of its own, as the README runs it, with a folder holding the
 * test's cpd.properties first on the classpath, against a feed server of the test's data lines
 * on a free port.
 */
public class JobRun {

	/** in the program's JVM: the feed server's port, the main class, then the program's arguments */
	public static void main(String[] args) throws Exception {
		NTPConstants.PORT = Integer.parseInt(args[0]);
		Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
	}

	/** Its output once it has ended or done holds (at most 30 s); it is then stopped. */
	public static String run(Path dir, String cpdProperties, List<String> feed, Class<?> main, Callable<Boolean> done) throws Exception {
		Path conf = Files.createDirectories(dir.resolve("conf"));
		Files.writeString(conf.resolve("cpd.properties"), cpdProperties);
		Files.write(dir.resolve("feed.txt"), feed);
		FeedServer server = new FeedServer(0, dir.resolve("feed.txt").toString(), 0);
		File log = dir.resolve("out.log").toFile();
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				conf + File.pathSeparator + System.getProperty("java.class.path"), JobRun.class.getName(),
				String.valueOf(server.port()), main.getName()).redirectErrorStream(true).redirectOutput(log).start();
		try {
			for (long end = System.currentTimeMillis() + 30000; p.isAlive() && !done.call() && System.currentTimeMillis() < end;)
				Thread.sleep(200);
		} finally {
			p.destroy();
			p.waitFor();
		}
		String out = Files.readString(log.toPath());
		System.out.print(out);
		return out;
	}
}
