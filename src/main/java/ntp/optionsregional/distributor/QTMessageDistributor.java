package ntp.optionsregional.distributor;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.distributor.MM2MessageQueue;
import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

/**
 * Both setMessageQueue and setDistributionHandler must be called before run. A null queue exits
 * the JVM, and a null handler makes run return without draining.
 */
public class QTMessageDistributor implements Runnable
{
	// MM2MessageQueue for storing QTMessageBean objects.
	private MM2MessageQueue messageQueue;
		
	/**
	 * Sets the MM2MessageQueue object for processing.
	 * 
	 * @param messageQueue
	 *            com.vallatro.distributor.MM2MessageQueue
	 */

	public void setMessageQueue(MM2MessageQueue messageQueue)
	{
		this.messageQueue = messageQueue;
	}
	/**
	 * MM2MessageQueue - Gets the MM2MessageQueue object which currently
	 * being processing
	 * 
	 * @return com.vallatro.distributor.MM2MessageQueue
	 */
	public MM2MessageQueue getMessageQueue()
	{
		return messageQueue;
	}

	private int messageCount;
	private int messageCurrentCount;
	private long lastLogTime;
	private boolean noInitializingError = false;
        
        private IDistributionHandler handler = null;

	public void setDistributionHandler(IDistributionHandler handler) {
                this.handler = handler;
        }
        
	/**
	 * Constructor - QTMessageDistributor : initializes the Logger instance and
	 * Environment class.
	 */
	public QTMessageDistributor()
	{
		try
		{
			Logger.init();
			Logger.log("QTMessageDistributor constructor.");
		}
		catch (Exception e)
		{
			System.out.println("QTMessageDistributor: Unable to initialize Logger class.");
			e.printStackTrace();
			// Any Logger or Environment init failure terminates the process with status 0.
			System.exit(0);
		}
		try
		{
			Environment.init();
		}
		catch (Exception e)
		{
			System.out.println("QTMessageDistributor: Unable to initialize Environment class.");
			e.printStackTrace();
			System.exit(0);
		}
               
	}

	/**
	 * run - drains the MM2MessageQueue and passes each message to the
	 * distribution handler
	 */
	public void run()
	{
		if (messageQueue == null)
		{
			Logger.log("QTJMSMessageProducer.run - Message Queue is null.  Needs to be set externally!");
			System.exit(0);
		}
		Logger.trace(5, "QTMessageDistributor.run() - beginning run method.");
		Object[] elements = null;
		if(handler != null)
		{
                                // Starts at 0, so the queue size is logged on the first pass, then
                                // at most once every 10 seconds.
                                long eachruntime = 0;
			QTMessageBean qtmb=null;
                          
			// Never exits; an exception is logged and the next batch is taken.
			while (true)
			{
				try
				{			                     
                                    
                                    if ( System.currentTimeMillis()-eachruntime > 10000L )
                                    {
                                        Logger.log("QTMessageDistributor - queue size=" + messageQueue.getSize());
                                        eachruntime = System.currentTimeMillis();
                                    }
                          
					// Waits for the pending elements and takes them all in one call.
					if ((elements = messageQueue.removeAll()) != null)
					{	
						// process elements
						for (int i = 0; i < elements.length; i++)
						{						    
						    // The queue must hold only QTMessageBean. Any other type throws
						    // ClassCastException and ends the batch.
						    qtmb= (QTMessageBean)elements[i];						  					    
							handler.handleMessage(qtmb);
							// Each slot is cleared after handling, so the bean is not held by this
							// array for the rest of the batch.
							elements[i] = null;
						
						}
						elements = null;
					}
                                              
				}
				catch (Exception error) 
				{
                            // Any exception, including one from the handler, is logged and the
                            // loop goes on. The remaining batch is not processed.
                            Logger.log("QTMessageDistributor:run(): "
                                                        + error.getMessage(), error);
				}           
			}
		}
	}
}
