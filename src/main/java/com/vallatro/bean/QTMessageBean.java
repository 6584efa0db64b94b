package com.vallatro.bean;

/**
 * One ticker's quote and trade state in the regional and futures CPDs: the same state as the
 * options CPD's ntp.bean.QTCPDMessageBean, sent as its bytes (toByteArray).
 */
public class QTMessageBean extends ntp.bean.QTCPDMessageBean {

	/** the KEY=value lines of toByteArray, as the options regional snap prints the bean */
	public String toString() {
		return new String(toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}
}
