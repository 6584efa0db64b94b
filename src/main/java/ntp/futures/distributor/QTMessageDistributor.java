package ntp.futures.distributor;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.distributor.MM2MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

/**
 * Runnable that drains a MM2MessageQueue in an endless loop and passes each bean to the
 * handler. The queue and the handler must both be set before run() is called.
 */
public class QTMessageDistributor implements Runnable {

	
	private int messageCount;
	private int messageCurrentCount;
	private long lastLogTime;
	private boolean noInitializingError = false;
	private IDistributionHandler handler=  null;	
	private MM2MessageQueue messageQueue;

	public void setMessageQueue(MM2MessageQueue messageQueue){
		this.messageQueue=messageQueue;
	}
	
	public MM2MessageQueue getMessageQueue(){
		return messageQueue;
	}
	
	public void setDistributionHandler(IDistributionHandler handler){
		this.handler=handler;
	}
	
	public QTMessageDistributor(){
		try {
			// Initialize the logger.
			Logger.init();
			Logger.log("QTMessageDistributor constructor.");

		}
		catch (Exception e){
			System.out.println("QTMessageDistributor: Unable to initialize Logger class.");
			e.printStackTrace();
            System.exit(0);
		}

		try {
			// Initialize the environment.
			Environment.init();
		}
		catch (Exception e){
			System.out.println("QTMessageDistributor: Unable to initialize Environment class.");
			e.printStackTrace();
            System.exit(0);
		}
	}

	@Override
	public void run(){
		// A null queue ends the process. A null handler makes run() return at once, without
		// draining anything.
		if(messageQueue==null){
			Logger.log("QTJMSMessageProducer.run - Message Queue is null.  Needs to be set externally!");
			System.exit(0);
		}


		Logger.trace(5, "QTMessageDistributor.run() - beginning run method.");
		if(handler != null){
			long eachruntime = 0;
			QTMessageBean qtmb=null;
			while(true) {
				try {
					 // Log the queue size at most every 10 seconds
					 if((System.currentTimeMillis()-eachruntime) > 10000){
						 Logger.log("QTMessageDistributor - queue size="+messageQueue.getSize());
						 eachruntime=System.currentTimeMillis();
					 }

					
					 // Waits for the pending messages and takes them all in one call.
					 Object [] elements = messageQueue.removeAll();
					
					 if(elements == null)
						 continue;

					 for(int i=0;i<elements.length;i++){
						qtmb = (QTMessageBean)elements[i];
						handler.handleMessage(qtmb);
						
						 // Clearing each slot drops the array's reference to a bean once it has
						 // been handled.
						 elements[i]=null;
					 }
					 elements=null;
				} 
				catch(Exception error) {
					// Exceptions and Errors are caught so the loop keeps running. If a handler
					// throws, the rest of that batch is skipped.
					Logger.log("QTMessageDistributor:run(): " + error.getMessage(), error);
				}
				catch(Error error) {
					error.printStackTrace();
				}
			}
		}
	}

}
