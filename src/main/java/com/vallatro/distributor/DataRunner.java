package com.vallatro.distributor;

import com.rentaro.util.Logger;

import java.io.OutputStream;
import java.util.Date;

/**
class DataRunner
The DataRunner is run on its own thread and publishes the complete book
objects as byte arrays, each followed by a terminator byte.  Each instance
of the DataRunner class is responsible for publishing the book to an unique
requesting client, whose output stream is passed in thru the constructor.
The MessageDispatcher registers each DataRunner so that the ticker data is
placed into its message queue for publishing to the client.
*/
class DataRunner implements Runnable  {
	
    String msg = "A Very long message - aksjdfwe9sldjlkasnvakl;sdjhf;aldifj29038uijlasdjfknvnasd;lgkja-laskhg?";
	/**
	 * Keyed by ticker, so a newer book replaces one not yet sent and the client gets only the
	 * latest book per ticker.
	 */
	MM2MessageQueue queue = new MM2MessageQueue();
	
	public final static byte TERMINATOR_BYTE = '?';  // char code 63
	
	volatile boolean doRun = true;
	OutputStream os;
	int id = 0;
	MessageDispatcher dispatcher = null;
	
	public void stop(){
		doRun = false;
	}
	
	public void addMessage(String key, Object o){
		queue.add(key, o);
	}
	
	public DataRunner(OutputStream os, MessageDispatcher dispatcher, int id){
		this.os = os;
		this.id = id;
		this.dispatcher = dispatcher;
	}
	
	public void run(){
		long msgCount = 0;
		long curTime = 0;
		long beginTime = 0;
		while(doRun){
			try{	
				Object[] items = queue.removeAll();
				// Above 50000 pending books the whole batch is taken and not written, so a slow
				// client skips ahead instead of falling further behind.
				if(items.length > 50000){
					System.out.println("MessageDispatcher[" + id + "] - draining message queue in order to accommodate slow consumer!");
					continue;						
				}
				for(int i=0; i<items.length; i++){
					byte[] data = (byte[])items[i];
					os.write(data);
					// Each book is followed by '?' so the client can split the stream into
					// messages.
					os.write(TERMINATOR_BYTE);
					msgCount++;
				}
				os.flush();
			}catch(Exception e){
				System.out.println("Terminating process for Data Runner ID : " + id);
				e.printStackTrace();
				dispatcher.remove(id);
				return;
			}
			curTime = System.currentTimeMillis();
			// beginTime starts at zero, so the first pass logs at once; after that each count
			// covers about one second.
			if(curTime - beginTime > 1000){
				Logger.log(new java.util.Date() + " Msgs published [" + id + "] : " + msgCount + " current queue size : " + queue.getSize());
				msgCount = 0;
				beginTime = curTime;	
			}
		}		
	}

}
