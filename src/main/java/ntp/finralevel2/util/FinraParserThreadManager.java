/*
 * Creates the configured number of parser threads, each with its own wrapped queue and all sharing
 * one controller. When run on a thread, it then reports queue backlogs once a second.
 * startParserThreads must be called before run, because wrappedQueue stays null until then and
 * each pass of the monitor loop would fail and log the error.
 */
package ntp.finralevel2.util;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

import java.text.DecimalFormat;

import ntp.finralevel2.FinraLevel2Controller;
import ntp.finralevel2.parser.FinraLevel2Parser;
import ntp.util.CPDProperty;

public class FinraParserThreadManager implements Runnable{

	
	private static volatile FinraParserThreadManager instance = new FinraParserThreadManager();

	public static FinraParserThreadManager getInstance(){
		return instance;
	}
	
	
	private FinraParserThreadManager(){
	}

	
	private FinraLevel2Parser[] parser = null;
	
	private WrappedMessageQueue[] wrappedQueue = null;  
	
	public WrappedMessageQueue[] getWrappedQueue() {
		return wrappedQueue;
	}

	
	public void startParserThreads(){
		int noOfParserThread = 1;
		try{
			// A missing or non-numeric setting leaves the default of 1; a value of 0 creates no
			// parsers, and the monitor then prints nothing.
			noOfParserThread = Integer.parseInt(CPDProperty.getInstance().getProperty("NO_OF_PARSER_THREAD"));
		}catch (Exception e){
		}
		System.out.println("Parser threads" + noOfParserThread);
		
		wrappedQueue = new WrappedMessageQueue[noOfParserThread];
		
		FinraLevel2Controller controller = new FinraLevel2Controller(new MessageQueue());
		
		for(int i =0 ; i<noOfParserThread; i++){
			
			WrappedMessageQueue queue = new WrappedMessageQueue();
			
			FinraLevel2Parser level2Parser = new FinraLevel2Parser();
			level2Parser.setMessageQueue( queue.getQueue() );
			level2Parser.setController(controller);
			level2Parser.setParserID(i);
			level2Parser.setDoRun(true);
			
			// Slot i holds the queue that parser i reads, so producers reach a given parser
			// through getWrappedQueue by index.
			wrappedQueue[i] = queue;
			Thread parserThread = new Thread(level2Parser);
			parserThread.start();
		}
	}


	
	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
				for (int i = 0; i < wrappedQueue.length; i++) {
					int qSize = wrappedQueue[i].getQueue().getSize();
					DecimalFormat formatter = new DecimalFormat("###,###,###,###,###");
					if (qSize > 0) {
						System.out.println("Total msg count : " + formatter.format(wrappedQueue[i].getMsgCount()) + " Parser [" + i + "] queue count  : " + qSize);
					}
				}
			} catch (Exception e) {
				Logger.log("Exception encountered in MM2Reciever.run() method - " + e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}
	
	
}
