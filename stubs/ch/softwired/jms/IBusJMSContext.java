package ch.softwired.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.ActiveMQTopicSession;

/**
 * Stand-in for SoftWired iBus's IBusJMSContext, which can't be had: the one topic connection of
 * this JVM, its sessions and topics, handed on to ActiveMQ. The connection factory comes from
 * JNDI: jndi.properties names ActiveMQ's initial context factory and the broker's URL
 * (java.naming.provider.url; a system property of that name wins). Only the members that this
 * project's code calls.
 */
public class IBusJMSContext {

	private static TopicConnection connection;

	/** The connection, made on first use; its client id can be set until a session is created. */
	public static synchronized TopicConnection getTopicConnection() throws JMSException, NamingException {
		if (connection == null)
			connection = ((TopicConnectionFactory) new InitialContext().lookup("TopicConnectionFactory")).createTopicConnection();
		return connection;
	}

	/** A session of the connection whose publishers are IBusTopicPublishers. */
	public static TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException, NamingException {
		final ActiveMQSession session = (ActiveMQSession) getTopicConnection().createSession(transacted, acknowledgeMode);
		return new ActiveMQTopicSession(session) {
			@Override
			public TopicPublisher createPublisher(Topic topic) throws JMSException {
				return new IBusTopicPublisher(session, topic);
			}
		};
	}

	public static Topic getTopic(String name) {
		return new IBusTopic(name);
	}
}
