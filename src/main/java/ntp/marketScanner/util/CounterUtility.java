package ntp.marketScanner.util;

/**
 * The count of images of the current run whose ticker has no database record.
 */
public class CounterUtility {

	private static CounterUtility instance = new CounterUtility();

	private int counter = 0;

	public static CounterUtility getInstance() {
		return instance;
	}

	public synchronized int getCounter() {
		return counter;
	}

	public synchronized void setCounter(int counter) {
		this.counter = counter;
	}
}
