/*
 * Drains a queue of feed messages on its own thread and hands each one to a shared controller
 * according to its message type. The setters must supply the queue and controller and set the run
 * flag to true before run or startThread is called, because the loop exits at once while the flag
 * is false.
 */
package ntp.finralevel2.parser;

import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQQuoteMM;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.QuoddMsg;

import com.rentaro.messagequeue.MessageQueue;

import ntp.finralevel2.FinraLevel2Controller;

public class FinraLevel2Parser implements Runnable{
	private MessageQueue queue;
	private volatile boolean doRun = false;
	private FinraLevel2Controller controller;

	private int id;
	public void setDoRun(boolean doRun) {
		this.doRun = doRun;
	}

	public void setMessageQueue(MessageQueue queue){
		this.queue = queue;
	}
	
	public void setController(FinraLevel2Controller controller){
		this.controller = controller;
	}
	
	@Override
	public void run() {
		long threadstartTime =  System.currentTimeMillis();
		while (doRun) {
			try {
				// Any exception here, including one from the queue call, is dropped by the outer
				// catch, and the loop simply tries again.
				Object[] objs =queue.removeAllWithTimeout(50);
				int size = objs.length;
				if(System.currentTimeMillis() - threadstartTime > 2000){
					System.out.println("Parser(" + id + ")'s queue size " + size); 
					threadstartTime =  System.currentTimeMillis(); 
				}
				for ( int i = 0; i < objs.length; i++ ) {
					// A message whose handler throws is logged, and the rest of the batch goes on.
					try {
						QuoddMsg msg = (QuoddMsg)objs[i];
						// The three checks are independent, so a message that matches more than
						// one type reaches each matching handler.
						if (msg instanceof EQQuoteMM){
							controller.onUpdateMMQuote((EQQuoteMM)msg);
						}
						
						if (msg instanceof EQQuote){
							controller.onUpdateQuote((EQQuote)msg);
						}
						
						if (msg instanceof EQTrade){
							controller.onUpdateTrade((EQTrade)msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}catch (Exception e) {
			}
		} 
		
		System.out.println("Parser ended"); 
	}
	
	
	public void setParserID(int parserId){
		id = parserId;
	}
	
	public void startThread(){
		new Thread(this).start();
	}
}
