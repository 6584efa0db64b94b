package ntp.util;

import java.sql.Timestamp;

/**
 * Logs the JVM's heap use once a minute for as long as its thread runs.
 */
public class JVMMemoryMonitor implements Runnable
{
	private static final long INTERVAL = 60000;
	private static final long MB = 1024 * 1024;

	public void run() {
		Runtime runtime = Runtime.getRuntime();
		while (true) {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " JVM memory: used " + (runtime.totalMemory() - runtime.freeMemory()) / MB
					+ " MB, total " + runtime.totalMemory() / MB + " MB, max " + runtime.maxMemory() / MB + " MB");
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
