/*
 * Keeps pipeline counters in one eagerly created singleton that is also a thread. The constructor
 * starts the thread, so loading the class begins a loop that prints the counters every minute.
 * Other code raises or sets the counters through the increment and set methods, and the logging
 * loop only reads them.
 */
package ntp.finralevel2.util;

public class FinraLevel2RecordCounter extends Thread {

	private static volatile FinraLevel2RecordCounter instance = new FinraLevel2RecordCounter();


	private int ultraCacheCounter;
	private int dataParserCounter;
	private int dataDistributorCounter;

	private long rtlCounter;
	private long oddTradeCounter;
	private long outofRangeTradeCounter;
	private long incomingTradeCounter;


	private boolean isParserFlagOff;
	private boolean doRun;

	
	
	private boolean hasMissedRecord;


	private FinraLevel2RecordCounter() {
		// Because the thread starts here, getInstance returns a logger that is already running.
		start();
	}


	public static FinraLevel2RecordCounter getInstance() {
		return instance;
	}



	public void setHasMissedRecord(boolean hasMissedRecord) {
		this.hasMissedRecord = hasMissedRecord;
	}

	public boolean isParserFlagOff() {
		return isParserFlagOff;
	}

	public void incrementUltraCacheCounter(){
		ultraCacheCounter++;
	}

	public void incrementDataParserCounter(){
		dataParserCounter++;
	}

	public void incrementDataDistributorCounter(){
		dataDistributorCounter++;
	}


	public void setDataDistributorCounter(int counter){
		dataDistributorCounter = counter;
	}


	@Override
	public void run() {
		// Nothing in this class clears doRun, so the loop runs for the life of the thread.
		doRun = true;
		while (doRun) {
			try {
				// If the sleep is interrupted, the stack trace is printed and the counters are
				// logged early.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			System.out.println(" ---------------------------- Counters ----------------------------");
			System.out.println("LOG:incomingTradeCounter: " + incomingTradeCounter);
			System.out.println("LOG:outofRangeTradeCounter: " + outofRangeTradeCounter);
			System.out.println("LOG:oddTradeCounter: " + oddTradeCounter);
			System.out.println("LOG:ultraCacheCounter: " + ultraCacheCounter);
			System.out.println("LOG:dataParserCounter: " + dataParserCounter);
			// This is the difference between the cache count and the parser count; for 500 cache
			// and 480 parser it prints 20.
			System.out.println("LOG: ultraCacheCounter - dataParserCounter ??" + (ultraCacheCounter -dataParserCounter));
			// This is incoming trades minus every counted outcome; for 1000 incoming, 20 out of
			// range, 30 odd and 940 parsed it prints 10.
			System.out.println("LOG: Incoming - SUM(all steps) ?? " + (incomingTradeCounter - outofRangeTradeCounter -oddTradeCounter - dataParserCounter));
			System.out.println(" ------------------------------------------------------------------");
		}

	}

	public void setRTLCounter(long counter){
		rtlCounter = counter;
	}

	public long getRTLCounter() {
		return rtlCounter;
	}


	public void incrementRTLCounter() {
		rtlCounter++;
	}



	public long getOddTradeCounter() {
		return oddTradeCounter;
	}


	public void incrementOddTradeCounter() {
		oddTradeCounter++;
	}



	public long getOutofRangeTradeCounter() {
		return outofRangeTradeCounter;
	}


	public void incrementOutofRangeTradeCounter() {
		outofRangeTradeCounter++;
	}



	public long getIncomingTradeCounter() {
		return incomingTradeCounter;
	}


	public void incrementIncomingTradeCounter() {
		incomingTradeCounter++;
	}


}
