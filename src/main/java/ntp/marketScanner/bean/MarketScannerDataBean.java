/*
 * Holds one ticker's market-scanner values as plain get/set properties, with no checks and no
 * derived fields.
 */
package ntp.marketScanner.bean;

/**
 * The live values of one image: ticker, last price, accumulated volume, change and exchange id.
 */
public class MarketScannerDataBean {

	private String ticker;
	/**
	 * The price, volume and change fields are wrapper types, so one never set reads back as null,
	 * and unboxing it into a primitive throws NullPointerException; exchange, an int, reads 0
	 * instead.
	 */
	private Double lastPrice;
	private Long volume;
	private Double dollarChange;
	private Double percentChange;
	private int exchange;

	public String getTicker() { return ticker; }
	public void setTicker(String ticker) { this.ticker = ticker; }
	public Double getLastPrice() { return lastPrice; }
	public void setLastPrice(Double lastPrice) { this.lastPrice = lastPrice; }
	public Long getVolume() { return volume; }
	public void setVolume(Long volume) { this.volume = volume; }
	public Double getDollarChange() { return dollarChange; }
	public void setDollarChange(Double dollarChange) { this.dollarChange = dollarChange; }
	public Double getPercentChange() { return percentChange; }
	public void setPercentChange(Double percentChange) { this.percentChange = percentChange; }
	public int getExchange() { return exchange; }
	public void setExchange(int exchange) { this.exchange = exchange; }
}
