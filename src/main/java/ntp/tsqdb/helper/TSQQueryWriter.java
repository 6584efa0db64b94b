/*
 * Appends strings queued through the static add method to files in the data directory, starting a
 * new file about every four seconds. Each pass of run opens "TSQData.<millis>" if no file is open
 * and drains the whole queue into it. It closes the file once SPREAD ms have passed since the file
 * began and renames it with the ".C" suffix. That suffix is what the loader's sort waits for, so
 * readers never see a file still being written. Counts and queue sizes are logged on 10- and
 * 20-second timers. The queue is static, so every instance and caller shares it.
 */
package ntp.tsqdb.helper;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ntp.util.logger.LogHandler;
import ntp.util.logger.LogManager;

public class TSQQueryWriter implements Runnable {
	private final int BUFFER_SIZE = 8192;
	private static MessageQueue inQueue = new MessageQueue();
	private static String TSQ_DATA_DIRECTORY = "/home/datafeed/tsqdata/";
	private static LogHandler logger = LogManager.getLogger("TEST");
	
	/**
	 * Strings are written exactly as given, with no separator added, so each one must carry its
	 * own line ending.
	 */
	public static void add(String msg) {
		inQueue.add(msg);
	}
	
	private String createFileName() {
		return "TSQData." + System.currentTimeMillis();
	}
	
	public void run() {
		
		try {
			
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			Environment.init();
			String directory = Environment.get("TSQ_DATA_DIRECTORY");
			if (directory == null) {
				directory = TSQ_DATA_DIRECTORY;
			}
			long beginTime = System.currentTimeMillis();
			long logBeginTime = beginTime;
			long curTime = beginTime;
			long SPREAD = 4000; // 4-second files
			int recordsWritten = 0;
			String currentFileName = null;
			long eachruntime = System.currentTimeMillis();
			while (true) {
				try {
					curTime = System.currentTimeMillis();
					// beginTime is set to the pass that closes the file, and the next file opens
					// in the same pass. For example, a file begun at 0 and closed at 4005 is
					// followed by one whose span counts from 4005.
					if (((curTime - beginTime) >= SPREAD) && fos != null) {
						// file time span has elapsed, mark the file completed
						bos.close();
						File completedFile = new File(currentFileName + ".C");
						File currentFile = new File(currentFileName);
						currentFile.renameTo(completedFile);
						Logger.log("File - " + currentFileName + " has been closed!");
						System.out.println("File - " + currentFileName + " has been closed!");
						beginTime = curTime;
						fos = null;
						bos = null;
					}
					// The record count covers only the last 10-second window and resets after each
					// report.
					if (curTime - logBeginTime > 10000) {
						// 10 seconds has elapsed, dump current stats
						logger.logTrace("TSQQueryWriter records written to disk : {}", recordsWritten);
						logger.logTrace("TSQQueryWriter input queue size : {}", inQueue.getSize());
						logBeginTime = curTime;
						recordsWritten = 0;
					}
				
					if (inQueue.getSize() > 15000) {
						Logger.log("Input Queue Size length for TSQQueryWriter  is over 15000 -- " + inQueue.getSize());
					}
				
					if(System.currentTimeMillis() - eachruntime >20000){
						try{
							Logger.log("Input Queue Size length for TSQQueryWriter " + inQueue.getSize());
							eachruntime = System.currentTimeMillis();
						}catch (Exception e) {e.printStackTrace();}
					}
				
					if (fos == null) {
						//open a new file
						currentFileName = directory + createFileName();
						// Append mode, so an existing file with the same millisecond name is
						// extended rather than replaced.
						fos = new FileOutputStream(currentFileName, true);
						bos = new BufferedOutputStream(fos, BUFFER_SIZE);
					}
					// Only an IOException makes the loop pause, so the queue is drained as fast as
					// passes run.
					Object[] elements = inQueue.removeAll();
					for(int i=0;i<elements.length;i++) {
						String data = (String)elements[i];
						recordsWritten++;
						// getBytes uses the platform default charset.
						bos.write(data.getBytes());
					}
				} catch (IOException e) {
					// A failed open or write does not end the writer: SPREAD ms later the next pass
					// closes the file and marks it completed (a failed open left none), then opens
					// a new one.
					Logger.log("Exception encountered in TSQQueryWriter - " + e.getMessage(), e);
					Thread.sleep(SPREAD);
				}
			}
		}
		catch (Exception e) {
			logger.logError("Exception encountered in TSQQueryWriter - {}", e.getMessage());
			Logger.log("Exception encountered in TSQQueryWriter - " + e.getMessage(), e);
		}
	}
}
