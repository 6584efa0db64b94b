package ntp.distributor;

import ch.softwired.jms.IBusJMSContext;
import ch.softwired.jms.IBusTopic;
import ch.softwired.jms.IBusTopicPublisher;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import ntp.bean.QTCPDMessageBean;

/**
 * Publishes each bean to one JMS topic (Environment JMS_*), reusing a single BytesMessage for
 * every publish.
 */
public class QTJMSMessageProducer implements IDistributionHandler {

	private TopicSession session;
	private TopicPublisher qtPublisher;
	private BytesMessage bm;
	private int messageCount;
	private int nonPublishedMessageCount;
	private int publishedMessageCount;
	private long lastLogTime = 0;
	/** read only in initMulticast, which runs in the constructor */
	private boolean useQOS = false;

	public QTJMSMessageProducer() {
		try {
			Logger.init();
			Logger.log("QTJMSMessageProducer constructor.");
		} catch (Exception ex) {
			System.out.println("QTJMSMessageProducer: Unable to initialize Logger class.");
			ex.printStackTrace();
			System.exit(0);
		}
		try {
			Environment.init();
		} catch (Exception ex) {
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
			String primaryIP = Environment.get("JMS_QT_PRIMARY_IP");
			String qos0 = Environment.get("JMS_QT_QOS");
			System.out.println("Stream IP" + primaryIP);

			IBusJMSContext.getTopicConnection().setClientID(Environment.get("JMS_CLIENT_ID"));
			session = IBusJMSContext.createTopicSession(false, TopicSession.DUPS_OK_ACKNOWLEDGE);
			IBusTopic topic = (IBusTopic) IBusJMSContext.getTopic(Environment.get("JMS_QT_TOPIC_NAME"));

			int firstQuestionIndex = qos0.indexOf("?");
			if (firstQuestionIndex <= 0) {
				Logger.log("QTJMSMessageProducer - unable to locate replacement character \"?\" for ip address swap.");
				return;
			}
			String qos = qos0.substring(0, firstQuestionIndex) + primaryIP + qos0.substring(firstQuestionIndex + 1);
			if (useQOS)
				topic.setQOS(qos);

			qtPublisher = session.createPublisher(topic);
			((IBusTopicPublisher) qtPublisher).setDisableMessageClone(true);
			// This one message is reused, so handleMessage clears it before each payload.
			bm = session.createBytesMessage();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("QTJMSMessageProducer:initMulticast() has error.", e);
		}
	}

	/**
	 * Publishes the message count, ticker and bytes of the bean as one bytes message.
	 */
	public void handleMessage(QTCPDMessageBean bean) {
		try {
			messageCount++;
			nonPublishedMessageCount++;
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastLogTime > 1000) {
				Logger.log("QTJMSMessageProducer.multicast - Messages processed : " + nonPublishedMessageCount);
				Logger.log("QTJMSMessageProducer.multicast - Messages published : " + publishedMessageCount);
				publishedMessageCount = 0;
				nonPublishedMessageCount = 0;
				lastLogTime = currentTime;
			}
			publishedMessageCount++;
			bm.clearBody();
			// Wire layout: an int running count, the UTF ticker, then the bean's bytes.
			bm.writeInt(messageCount);
			bm.writeUTF(bean.getTicker());
			bm.writeBytes(bean.toByteArray());
			qtPublisher.publish(bm);
		} catch (JMSException jmse) {
			Logger.log("QTJMSMessageProducer.handleMessage - JMSException occurred.", jmse);
		} catch (Exception sendex) {
			sendex.printStackTrace();
		}
	}
}
