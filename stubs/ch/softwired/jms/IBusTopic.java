package ch.softwired.jms;

import org.apache.activemq.command.ActiveMQTopic;

/**
 * Stand-in for SoftWired iBus's IBusTopic, which can't be had: an ActiveMQ topic of that name.
 * ActiveMQ has no per-topic transport, so the QoS (iBus's protocol stack for the topic) is only
 * kept.
 */
public class IBusTopic extends ActiveMQTopic {

	private String qos;

	public IBusTopic(String name) {
		super(name);
	}

	public void setQOS(String qos) {
		this.qos = qos;
	}
}
