package ibus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.zip.InflaterInputStream;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

/**
 * Stand-in for the SoftWired iBus message server, which can't be had: an ActiveMQ broker (in
 * memory) that takes JMS clients over TCP on 127.0.0.1. The ch.softwired.jms stand-ins publish to
 * it at the URL that jndi.properties names. watch subscribes to a topic and hands each message on
 * as text.
 * Start: MessageServer [port [topic...]] (port default 61616); it prints each message of the
 * named topics.
 */
public class MessageServer {

	private final BrokerService broker = new BrokerService();
	private final TransportConnector connector;

	public MessageServer(int port) throws Exception {
		broker.setPersistent(false);
		broker.setUseJmx(false);
		connector = broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
	}

	/** the broker's URL, e.g. tcp://127.0.0.1:61616 */
	public String url() throws Exception {
		return "tcp://127.0.0.1:" + connector.getConnectUri().getPort();
	}

	public void stop() throws Exception {
		broker.stop();
	}

	/** Hands each message published on the topic from now on to out, as text. */
	public void watch(String topic, Consumer<String> out) throws Exception {
		Connection c = new ActiveMQConnectionFactory(url()).createConnection();
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		s.createConsumer(s.createTopic(topic)).setMessageListener(m -> out.accept(text(m)));
		c.start();
	}

	/**
	 * A bytes message laid out as the QT and TSQ producers write it: "count ticker" on the first
	 * line, then the bean's bytes as UTF-8 text (the TSQ producer's deflated bytes inflated first).
	 */
	private static String text(Message m) {
		try {
			if (m instanceof TextMessage)
				return ((TextMessage) m).getText();
			if (!(m instanceof BytesMessage))
				return m.toString();
			BytesMessage b = (BytesMessage) m;
			String head = b.readInt() + " " + b.readUTF() + "\n";
			ByteArrayOutputStream rest = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = b.readBytes(buf)) > 0;)
				rest.write(buf, 0, n);
			byte[] body = rest.toByteArray();
			if (body.length > 0 && body[0] == 0x78)
				body = new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes();
			return head + new String(body, StandardCharsets.UTF_8);
		} catch (JMSException | IOException e) {
			return "unreadable message: " + e;
		}
	}

	public static void main(String[] args) throws Exception {
		MessageServer s = new MessageServer(args.length > 0 ? Integer.parseInt(args[0]) : 61616);
		System.out.println("Message server at " + s.url());
		for (int i = 1; i < args.length; i++)
			s.watch(args[i], System.out::println);
	}
}
