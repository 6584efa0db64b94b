/*
 * Runs as a worker thread that drains maps from an input queue. Each map with a ticker in field 5
 * becomes a TSQBean filled by ComStockAdapter, and the bean is put on an output queue. The queues
 * are supplied through the setters before start().
 */
package ntp.tsqdb.comstockparser;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

import java.util.HashMap;

import ntp.tsqdb.bean.TSQBean;
import ntp.tsqdb.comstockadapter.ComStockAdapter;

public class ComstockThreadedParser extends Thread 
{
	
	private MessageQueue inQueue = new MessageQueue();
	private MessageQueue outQueue = new MessageQueue();
	/**
	 * Starting at zero makes the first pass log the queue size at once; after that it logs every
	 * 30 seconds.
	 */
	long eachruntime = 0;
	String id;
	
	public void setOutQueue(MessageQueue outQueue) 
	{
		this.outQueue = outQueue;
	}
	public void setParserId(String id)
	{
		this.id=id;
	}
	public void setInQueue(MessageQueue queue) 
	{
		inQueue=queue;
	}
	
	public void run() 
	{
		while(true)
		{
			if(inQueue.getSize()>5000)
				Logger.log("Input Queue Size over 5000 for  "+id+" : "+ inQueue.getSize());
			if(System.currentTimeMillis()-eachruntime > 30000)
			{
				try
				{
					Logger.log("Input Queue Size length for "+id+" : "+ inQueue.getSize());
					eachruntime = System.currentTimeMillis();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			Object[] elements = null;
			try 
			{
				// Takes every pending element as one batch; a null result is skipped and the loop
				// tries again.
				elements = inQueue.removeAll();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			if(elements == null)
			{
				System.out.println("Element is null ");
				continue;
			}

			for(int i = 0 ; i <elements.length ; i++)
			{
				// An exception from one element, such as an entry that is not a HashMap, is
				// printed, and the rest of the batch still runs.
				try 
				{
					HashMap aBeanValues = (HashMap)elements[i];
					if(aBeanValues.get("5") == null)
						continue;		
					String ticker = (String)aBeanValues.get("5");
					TSQBean tsqBean = null;
					if(tsqBean == null)
					{
						tsqBean = new TSQBean();
						ComStockAdapter.getDefaultInstance().populateTSQBean(tsqBean , aBeanValues,ticker);
					}
					if (tsqBean != null)
					{
						outQueue.add(tsqBean);
					}				
					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			elements = null;
		}
	}
}
