package ntp.level2.helper;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import ntp.util.CPDProperty;

public class FileChangeNotifier {

	/**
	 * Watches the folder for ever: each time the file that WATCH_FILE names is created or changed
	 * there, the exchange-jump entries are read from it again.
	 */
	public static void watchDir(String dir) {
		try {
			WatchService watcher = FileSystems.getDefault().newWatchService();
			Paths.get(dir).register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
			Path file = Paths.get(CPDProperty.getInstance().getProperty("WATCH_FILE")).getFileName();
			System.out.println("Watching " + dir + " for changes of " + file);
			while (true) {
				WatchKey key = watcher.take();
				boolean changed = false;
				for (WatchEvent<?> event : key.pollEvents()) {
					changed |= file.equals(event.context());
				}
				key.reset();
				if (changed) {
					System.out.println("Exchange jump file changed: " + file);
					ExchangeJumpTickerCache.updateDataFromExchangeJumpFile();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
