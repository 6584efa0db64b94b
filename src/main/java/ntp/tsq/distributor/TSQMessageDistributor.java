/*
 * Runs a loop that drains batches from an externally set MessageQueue and hands each
 * TSQDistributorBean to an IDistributionHandler. setMessageQueue and setDistributionHandler must
 * be called before run: a null queue exits the process, and a null handler makes run return
 * without reading anything. The constructor initializes Logger and Environment and exits the
 * process if either fails.
 */
package ntp.tsq.distributor;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import ntp.tsq.bean.TSQDistributorBean;

/**
  - Drains the message queue and passes each bean to the distribution handler.
**/
public class TSQMessageDistributor implements Runnable {

	private IDistributionHandler handler = null;
    private MessageQueue messageQueue;
    
    public void setMessageQueue(MessageQueue messageQueue) {
		this.messageQueue = messageQueue;
	}

	public MessageQueue getMessageQueue() {
		return messageQueue;
	}

	public void setDistributionHandler(IDistributionHandler handler) {
		this.handler = handler;
	}
    
	public TSQMessageDistributor() {
		try {
   			   Logger.init();
   			   Logger.log("QTMessageDistributor constructor.");
   		} catch( Exception ex ) {
   			   System.out.println("QTMessageDistributor: Unable to initialize Logger class.");
   			   ex.printStackTrace();
   			   System.exit(0);
   		}
		try {
   			   Environment.init();
   		} catch( Exception ex ) {
   			   System.out.println("QTMessageDistributor: Unable to initialize Environment class.");
   			   ex.printStackTrace();
   			   System.exit(0);
   		}
		
		
		
	}

    public void run () {
    	if(messageQueue == null) {
 		   Logger.log("QTJMSMessageProducer.run - Message Queue is null.  Needs to be set externally!");
 		   System.exit(0);
 	    }
 	    
 	    Logger.trace(5, "QTMessageDistributor.run() - beginning run method."); 	    
 	    
 	    if(handler != null){
	 	    try {
	 	    	long eachruntime = 0;
	 	    	TSQDistributorBean distBean = null;
	 	    	Object[] elements = null;		
	 	    	while(true) {
	 	    		
	 	    		// eachruntime starts at 0, so the queue size is logged on the first pass and
	 	    		// then at most every 5 s.
	 	    		if(System.currentTimeMillis() - eachruntime > 5000){
		   				Logger.log("QTMessageDistributor - queue size=" + messageQueue.getSize()); 
		   				
		   				eachruntime = System.currentTimeMillis();
		   			}
	 	    		
	 	    		elements = messageQueue.removeAll();
	 	    		
	 	    		// A null batch is skipped and the loop polls again.
	 	    		if(elements == null) continue;
	 	    		
	 	    		
		               for (int i = 0; i < elements.length; i++) {
		            	   // The queue must hold only TSQDistributorBean. Any other type, or a
		            	   // handler failure, is logged and skips that element only.
		            	   try {
		            		   distBean = (TSQDistributorBean) elements[i];
		            		   
		            		   handler.handleMessage(distBean);
		            	   } catch(Exception error) {
		            		   Logger.log("QTMessageDistributor:run(): " + error.getMessage(), error);
		            	   }
		                   // Releases each slot after handling, so the batch array holds no beans.
		                   elements[i] = null;
		                   
		               }
		               elements = null;
	    	   	}
	 	    }catch(Exception error) {
 				   Logger.log("QTMessageDistributor:run(): " + error.getMessage(), error);
 		    }
    	 }    
     }
}
