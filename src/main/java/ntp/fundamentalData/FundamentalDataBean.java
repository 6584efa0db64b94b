/*
 * A plain holder of string fields, each null until set, with nothing checked or converted, so
 * every value is kept exactly as the caller passed it.
 */
package ntp.fundamentalData;

/**
 * One index's fundamental row, built by FundamentalDataParser from the feed's fundamental table
 * and written by FundamentalDataPopulator.
 */
public class FundamentalDataBean {

	private String ticker;
	private String description;
	private String exchngCode;
	private String currency;
	/**
	 * Identifiers such as the CUSIP and SEDOL are kept as strings, so any leading zeros and
	 * letters survive unchanged.
	 */
	private String cusip;
	private String exchangeName;
	private String sedol;
	private String stockType;

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExchngCode() {
		return exchngCode;
	}

	public void setExchngCode(String exchngCode) {
		this.exchngCode = exchngCode;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCusip() {
		return cusip;
	}

	public void setCusip(String cusip) {
		this.cusip = cusip;
	}

	public String getExchangeName() {
		return exchangeName;
	}

	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}

	public String getSedol() {
		return sedol;
	}

	public void setSedol(String sedol) {
		this.sedol = sedol;
	}

	public String getStockType() {
		return stockType;
	}

	public void setStockType(String stockType) {
		this.stockType = stockType;
	}
}
