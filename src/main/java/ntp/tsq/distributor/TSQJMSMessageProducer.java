package ntp.tsq.distributor;

import ch.softwired.jms.IBusJMSContext;
import ch.softwired.jms.IBusTopic;
import ch.softwired.jms.IBusTopicPublisher;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import ntp.tsq.bean.TSQDistributorBean;

/**
 * Publishes each bean to one JMS topic, reusing a single BytesMessage for every publish.
 */
public class TSQJMSMessageProducer implements IDistributionHandler {

	//session attributes
	private TopicSession session;
	//publisher attributes
	private TopicPublisher qtPublisher;
	private BytesMessage bm;
	//counters
	private int messageCount;
	private int processedMessageCount;
	private int publishedMessageCount;
	
	private long lastLogTime = 0;	
	
    private boolean noInitializingError = false;
	/**
	 * useQOS is read only in initMulticast, which runs in the constructor, so setting it later
	 * does not change the topic.
	 */
	private boolean useQOS = false;
	
	//set whether or not to use quality-of-service for this multicast.
	public void setUseQOSFlag(boolean qos) {
		useQOS = qos;
	}
	
	/**
	 * Invariate Constructor
	 */
	public TSQJMSMessageProducer() {
		try {
			   Logger.init();
			   Logger.log("QTJMSMessageProducer constructor.");
		} catch( Exception ex ) {
			   System.out.println("QTJMSMessageProducer: Unable to initialize Logger class.");
			   ex.printStackTrace();
			   System.exit(0);
		}

		try {
			   Environment.init();
		} catch( Exception ex ) {
			   System.out.println("QTJMSMessageProducer: Unable to initialize Environment class.");
			   ex.printStackTrace();
			   System.exit(0);
		}
		initMulticast();
	}
			
	/**
	 * Initialize the JMS Publisher (multicast)
	 */
    
    private void initMulticast() {
		try {
			   
			   //grab primary ip address and the quality-of-service template.
			   String primaryIP = Environment.get("JMS_QT_PRIMARY_IP"); 
			   String qosTemplate = Environment.get("JMS_QT_QOS");
			   System.out.println("Stream IP" + primaryIP);
			   
			   //connect to the iBus server using IBusJMSContext
			   IBusJMSContext.getTopicConnection().setClientID(Environment.get("JMS_CLIENT_ID"));
			   // The session is non-transacted and allows duplicate delivery in exchange for
			   // lazier acknowledgement.
			   session = IBusJMSContext.createTopicSession(false, TopicSession.DUPS_OK_ACKNOWLEDGE);
			   
			   //get topic from server (this is almost our 'multicast' address)
			   IBusTopic topic = (IBusTopic)IBusJMSContext.getTopic(Environment.get("JMS_QT_TOPIC_NAME"));
			   
			   // The template and its "?" matter only with QOS on.
			   if( useQOS ) {
				   int firstQuestionIndex = qosTemplate.indexOf("?");
				   if( firstQuestionIndex <= 0 ) {
						Logger.log("QTJMSMessageProducer - unable to locate replacement character \"?\" for ip address swap.");
					   	return;
				   }
				   String qos = qosTemplate.substring(0, firstQuestionIndex) + primaryIP + qosTemplate.substring(firstQuestionIndex+1);
				   topic.setQOS(qos);
			   }
			   
			   //set up a publisher to send messages to the topic.
			   qtPublisher = session.createPublisher(topic);
			   ((IBusTopicPublisher)qtPublisher).setDisableMessageClone(true);
			   // This one message is reused, so handleMessage must call clearBody before writing
			   // each payload.
			   bm = session.createBytesMessage();
			   
			   noInitializingError = true;
		} catch(Exception e) {
			   e.printStackTrace();
			   Logger.log("QTJMSMessageProducer:initMulticast() has error.", e);
		}
    }//end --initMulticast()--
    
    /**
     * Publishes the message count, ticker and bytes of the bean as one bytes message.
     *
     * @param    distBean 
     */
	public void handleMessage(TSQDistributorBean distBean) {
		try {
			
			messageCount++;
			processedMessageCount++;
			long currentTime = System.currentTimeMillis();
			
			// Both counters cover a window of about 1 s. publishedMessageCount is incremented
			// after the reset and also counts beans that are later skipped for null bytes.
			if (currentTime - lastLogTime > 1000) {
				Logger.log("TSQJMSMessageProducer.multicast - Messages processed : " + processedMessageCount);
				Logger.log("TSQJMSMessageProducer.multicast - Messages published : " + publishedMessageCount);
				publishedMessageCount = 0;
				processedMessageCount = 0;
				lastLogTime = currentTime;
			}
			
			publishedMessageCount++;
			byte[] bytes = distBean.getBytes();
			if (bytes == null) {
					Logger.log(this.getClass().getName() + " got bytes null");
					return;
			}
			bm.clearBody();
			// Wire layout is an int running count, then the UTF ticker, then the raw bean bytes;
			// readers must read in this order. The count is never reset and wraps after
			// Integer.MAX_VALUE.
			bm.writeInt(messageCount);
			bm.writeUTF(distBean.getTicker());
			bm.writeBytes(bytes);
			qtPublisher.publish(bm);
		} catch( JMSException jmse) {
			   Logger.log("QTJMSMessageProducer.handleMessage - JMSException occurred.", jmse);
		} catch(Exception sendex) {
			   sendex.printStackTrace();
		} 
	}
}
