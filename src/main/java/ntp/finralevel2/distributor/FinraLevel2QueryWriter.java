/*
 * Runs a thread that takes batch strings from a static queue, filled through addMessage, and
 * writes their bytes into a memory-mapped file. When SPREAD ms pass or a batch won't fit, the file
 * is flushed, cut to the bytes written and renamed with a ".C" suffix. The next file is named from
 * the current time. The directory comes from the environment or a default, and SPREAD and
 * BUFFER_SIZE are read once at the start of run. The queue is static, so every writer instance
 * drains the same one.
 */
package ntp.finralevel2.distributor;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import ntp.util.CPDProperty;

public class FinraLevel2QueryWriter implements Runnable

{

	/**
	 * Default 10 MiB, the mapped size of each new file.
	 */
	int BUFFER_SIZE = 10 * 1024 * 1024;

	private static MessageQueue bufferQueue = new MessageQueue();

	private static String DEFAULT_DIRECTORY = "/home/datafeed/marketmakerdata/";
	
	RandomAccessFile raf = null;

	FileChannel fc = null;

	MappedByteBuffer mbf = null;

	/**
	 * Start of the current file's time period; closeFile moves it forward.
	 */
	long beginTime = System.currentTimeMillis();

	long logBeginTime = beginTime;

	long curTime = beginTime;

	/**
	 * Milliseconds each file stays open, default 1000.
	 */
	long SPREAD = 1000;

	/**
	 * recordsWritten is reset with each per-second log line, while cnt keeps growing for the
	 * thread's life.
	 */
	int recordsWritten = 0;

	int cnt = 0;

	String currentFileName = null;

	String directory;

	private String createFileName() {
		return "TSQData." + System.currentTimeMillis();
	}

	public static void addMessage(String message) {
		bufferQueue.add(message);
	}

	public void run() {

		try {
			Environment.init();
			directory = Environment.get("MARKET_MAKER_DATA_DIRECTORY");
			if (directory == null) {

				System.out.println("directory is null");
				directory = DEFAULT_DIRECTORY;
			}

			try {
				// Both settings share one try, so if SPREAD fails to parse, BUFFER_SIZE is never
				// read either.
				SPREAD = Integer.parseInt(CPDProperty.getInstance().getProperty("SPREAD"));
				BUFFER_SIZE = Integer.parseInt(CPDProperty.getInstance().getProperty("BUFFER_SIZE"));
			} catch (Exception e) {
			}
			while (true) {

				// roll over to a new file once SPREAD milliseconds have passed
				curTime = System.currentTimeMillis();
				// A file is closed on time only if one is open.
				if (curTime - beginTime >= SPREAD) {
					if (raf != null) {
						closeFile();
					}
				}

				if (curTime - logBeginTime > 1000) {
					System.out.println("TSQQueryWriter records written to disk : " + recordsWritten);
					System.out.println("TSQQueryWriter input queue size : " + bufferQueue.getSize());
					logBeginTime = curTime;
					recordsWritten = 0;
				}

				if (raf == null) {
					openFile();
				}
				// With no file mapped (its folder missing, say), the queue waits for the next try.
				if (mbf == null) {
					if (raf != null) {
						raf.close();
						raf = null;
					}
					Thread.sleep(SPREAD);
					continue;
				}

				// Each element is one whole batch string from the query builder.
				Object[] elements = bufferQueue.removeAll();
				for (int i = 0; i < elements.length; i++) {
					String data = (String) elements[i];

					recordsWritten++;
					
					cnt++;
					
					// Encoded with the platform default charset.
					byte[] messageBytes = data.getBytes();
					// E.g. with 200 bytes left, a 500-byte batch closes the file and opens one
					// mapped at the larger of 500 and BUFFER_SIZE. A batch bigger than BUFFER_SIZE
					// gets a map of its own size.
					if (mbf.remaining() < messageBytes.length) {
						closeFile();
						openFile(messageBytes.length);
					}

					// writing the message to the file

					try {
						mbf.put(messageBytes);
					} catch (Exception e) {
						System.out.println("Buffer Remaining: " + mbf.remaining() + "  Message Length: " + messageBytes.length);
						e.printStackTrace();
					}

				}
				
				System.out.println("Records Written: " + cnt);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void closeFile() {
		try {
			// A new file is mapped from position 0, so mapped length minus remaining is the bytes
			// written, e.g. 10 MiB with 4 MiB left → 6 MiB.
			long lastPointer = raf.length() - mbf.remaining();
			try {
				mbf.force();
			} catch (Exception e) {
				e.printStackTrace();
			}
			fc.close();
			raf.close();
			raf = null;
			fc = null;
			mbf = null;

			// reopen to trim the unused mapped space, then mark the file as completed
			System.gc();
			Thread.sleep(20);

			raf = new RandomAccessFile(currentFileName, "rw");

			try {
				raf.setLength(lastPointer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			raf.close();

			File completedFile = new File(currentFileName + ".C");
			File currentFile = new File(currentFileName);

			currentFile.renameTo(completedFile);
			Logger.log("File - " + currentFileName + " has been closed!");
			System.out.println("File - " + currentFileName + " has been closed!");
			// Uses curTime from the run loop, so the next period counts from the iteration that
			// closed the file.
			beginTime = curTime;
			raf = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void openFile() {
		try {
			currentFileName = directory + createFileName();
			raf = new RandomAccessFile(currentFileName, "rw");
			fc = raf.getChannel();
			// Mapping read-write past the end grows the new file to BUFFER_SIZE bytes. If mapping
			// fails, mbf stays null and run closes the file and sleeps.
			mbf = fc.map(FileChannel.MapMode.READ_WRITE, fc.position(), BUFFER_SIZE);
			System.out.println("New File created " + currentFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void openFile(int bufferSize) {
		try {
			// Never maps less than BUFFER_SIZE.
			if (bufferSize < BUFFER_SIZE) {
				bufferSize = BUFFER_SIZE;
			}
			currentFileName = directory + createFileName();
			raf = new RandomAccessFile(currentFileName, "rw");
			fc = raf.getChannel();
			mbf = fc.map(FileChannel.MapMode.READ_WRITE, fc.position(), bufferSize);
			System.out.println("New File created " + currentFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void start() {
		Thread thread = new Thread(this);
		thread.start();
	}
	/**
	 * Starts a writer and hands it numbered messages for 4000 ms, then prints the count.
	 */
	public static void main(String[] args) {

		FinraLevel2QueryWriter writer = new FinraLevel2QueryWriter();
		Thread t = new Thread(writer);

		t.start();
		long beginTime = System.currentTimeMillis();
		long curTime = beginTime;
		long SPREAD = 4000;

		int count = 1;
		// Adds messages as fast as it can for 4000 ms. main then returns, but the writer thread
		// keeps running since it is not a daemon.
		while (curTime - beginTime < SPREAD) {

			addMessage("Hello, This is your " + count + " message");
			count++;
			curTime = System.currentTimeMillis();
		}

		curTime = System.currentTimeMillis();
		long dif = curTime - beginTime;
		System.out.println("Main total time: " + dif + "  count: " + count);

	}

}
