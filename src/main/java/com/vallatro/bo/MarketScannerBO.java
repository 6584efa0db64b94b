/*
 * Carries one ticker's market scanner row as a serializable holder with a getter and setter for
 * each field and no logic of its own. Nothing here derives one field from another, so callers keep
 * the price, the changes and the 52-week flags in step themselves.
 */
package com.vallatro.bo;

import java.io.Serializable;

/**
 * One ticker of the market scanner: its database record (company, shares outstanding, industry,
 * sector, 52-week range) and the price, volume and change of its latest image. The cache of these
 * goes to RMI clients, so it is serializable.
 */
public class MarketScannerBO implements Serializable {

	/**
	 * A fixed serialVersionUID lets clients keep reading serialized objects after the class is
	 * recompiled, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a primitive, a String or a Double, all of them serializable. A new field must
	 * be serializable too, or marked transient, or sending the cache fails with
	 * NotSerializableException.
	 */
	private int ID;
	private String ticker;
	private String companyName;
	/**
	 * Shares outstanding and both 52-week values are kept as text, so nothing here compares them
	 * or computes with them.
	 */
	private String sharesOutStd;
	private int industryCode;
	private String sector;
	private String fiftyTwoWeekHighValue;
	private String fiftyTwoWeekLowValue;
	private int marketCapID;
	/**
	 * price and the two changes are boxed Doubles and stay null until set. volume is a primitive
	 * long that reads 0 until set, so a missing volume cannot be told from a zero one.
	 */
	private Double price;
	private long volume;
	private Double dollarChange;
	private Double percentChange;
	private int exchange;
	/**
	 * Both flags default to false, and nothing in this class sets them from the price and the
	 * 52-week values.
	 */
	private boolean fiftyTwoWeekHi;
	private boolean fiftyTwoWeekLow;

	public int getID() { return ID; }
	public void setID(int id) { ID = id; }
	public String getTicker() { return ticker; }
	public void setTicker(String ticker) { this.ticker = ticker; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getSharesOutStd() { return sharesOutStd; }
	public void setSharesOutStd(String sharesOutStd) { this.sharesOutStd = sharesOutStd; }
	public int getIndustryCode() { return industryCode; }
	public void setIndustryCode(int industryCode) { this.industryCode = industryCode; }
	public String getSector() { return sector; }
	public void setSector(String sector) { this.sector = sector; }
	public String getFiftyTwoWeekHighValue() { return fiftyTwoWeekHighValue; }
	public void setFiftyTwoWeekHighValue(String value) { fiftyTwoWeekHighValue = value; }
	public String getFiftyTwoWeekLowValue() { return fiftyTwoWeekLowValue; }
	public void setFiftyTwoWeekLowValue(String value) { fiftyTwoWeekLowValue = value; }
	public int getMarketCapID() { return marketCapID; }
	public void setMarketCapID(int marketCapID) { this.marketCapID = marketCapID; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public long getVolume() { return volume; }
	public void setVolume(long volume) { this.volume = volume; }
	public Double getDollarChange() { return dollarChange; }
	public void setDollarChange(Double dollarChange) { this.dollarChange = dollarChange; }
	public Double getPercentChange() { return percentChange; }
	public void setPercentChange(Double percentChange) { this.percentChange = percentChange; }
	public int getExchange() { return exchange; }
	public void setExchange(int exchange) { this.exchange = exchange; }
	public boolean isFiftyTwoWeekHi() { return fiftyTwoWeekHi; }
	public void setFiftyTwoWeekHi(boolean fiftyTwoWeekHi) { this.fiftyTwoWeekHi = fiftyTwoWeekHi; }
	public boolean isFiftyTwoWeekLow() { return fiftyTwoWeekLow; }
	public void setFiftyTwoWeekLow(boolean fiftyTwoWeekLow) { this.fiftyTwoWeekLow = fiftyTwoWeekLow; }
}
