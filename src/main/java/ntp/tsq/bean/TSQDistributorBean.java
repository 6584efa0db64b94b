package ntp.tsq.bean;

/**
 * What TSQController queues for the distributor: the ticker and its TSQBean's deflated bytes,
 * published by TSQJMSMessageProducer.
 */
public class TSQDistributorBean {

	private String ticker;
	private byte[] bytes;

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
