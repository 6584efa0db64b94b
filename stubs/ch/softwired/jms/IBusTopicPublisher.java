package ch.softwired.jms;

import javax.jms.JMSException;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQMessageTransformation;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.ActiveMQTopicPublisher;

/**
 * Stand-in for SoftWired iBus's IBusTopicPublisher, which can't be had: an ActiveMQ topic
 * publisher.
 */
public class IBusTopicPublisher extends ActiveMQTopicPublisher {

	IBusTopicPublisher(ActiveMQSession session, Topic topic) throws JMSException {
		super(session, ActiveMQMessageTransformation.transformDestination(topic), session.getConnection().getSendTimeout());
	}

	/** true: publish sends the caller's message itself, not a copy (ActiveMQ's copyMessageOnSend off) */
	public void setDisableMessageClone(boolean disable) {
		session.getConnection().setCopyMessageOnSend(!disable);
	}
}
