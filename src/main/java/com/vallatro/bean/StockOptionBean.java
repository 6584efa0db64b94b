/*
 * Carries one futures or options contract as a plain serializable holder with a getter and setter
 * for each field and no logic of its own. Nothing checks one field against another, so callers
 * keep the contract's fields consistent themselves: for example, a put with a strike, the right
 * underlying and an expiry.
 */
package com.vallatro.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One futures or options contract: its tickers, underlying, expiry, type (1 call, 2 put) and
 * prices.
 */
public class StockOptionBean implements Serializable {

	/**
	 * ticker and tickerInDB are two separate fields, and neither is filled in from the other, so a
	 * caller that needs both must set both.
	 */
	private String ticker;
	private String tickerInDB;
	private String underlyingStockTicker;
	private String exchange;
	private String securityDesc;
	/**
	 * The setter stores the caller's Calendar itself, not a copy, so a later change the caller
	 * makes to that Calendar shows through here.
	 */
	private Calendar expirationDate;
	/**
	 * The field reads 0 until set, which is neither 1 (call) nor 2 (put), so an unset type can be
	 * told apart from both.
	 */
	private int optionType;
	private int contractSize;
	/**
	 * openInterest is a long, while volume and the two sizes are ints, so those three overflow
	 * past 2,147,483,647.
	 */
	private long openInterest;
	private double strikePrice;
	/**
	 * The prices and volatility are primitive doubles that read 0.0 until set, so a missing price
	 * cannot be told from a zero one.
	 */
	private double volatility;
	private double lastClosedPrice;
	private double openPrice;
	private double openPriceRange2;
	private double highIn52Week;
	private double lowIn52Week;
	private double askPrice;
	private double bidPrice;
	private int askSize;
	private int bidSize;
	private int volume;

	/**
	 * The accessors only read and write their field, with no range or null checks.
	 */
	public String getTicker() { return ticker; }
	public void setTicker(String ticker) { this.ticker = ticker; }
	public String getTickerInDB() { return tickerInDB; }
	public void setTickerInDB(String tickerInDB) { this.tickerInDB = tickerInDB; }
	public String getUnderlyingStockTicker() { return underlyingStockTicker; }
	public void setUnderlyingStockTicker(String underlyingStockTicker) { this.underlyingStockTicker = underlyingStockTicker; }
	public String getExchange() { return exchange; }
	public void setExchange(String exchange) { this.exchange = exchange; }
	public String getSecurityDesc() { return securityDesc; }
	public void setSecurityDesc(String securityDesc) { this.securityDesc = securityDesc; }
	public Calendar getExpirationDate() { return expirationDate; }
	public void setExpirationDate(Calendar expirationDate) { this.expirationDate = expirationDate; }
	public int getOptionType() { return optionType; }
	public void setOptionType(int optionType) { this.optionType = optionType; }
	public int getContractSize() { return contractSize; }
	public void setContractSize(int contractSize) { this.contractSize = contractSize; }
	public long getOpenInterest() { return openInterest; }
	public void setOpenInterest(long openInterest) { this.openInterest = openInterest; }
	public double getStrikePrice() { return strikePrice; }
	public void setStrikePrice(double strikePrice) { this.strikePrice = strikePrice; }
	public double getVolatility() { return volatility; }
	public void setVolatility(double volatility) { this.volatility = volatility; }
	public double getLastClosedPrice() { return lastClosedPrice; }
	public void setLastClosedPrice(double lastClosedPrice) { this.lastClosedPrice = lastClosedPrice; }
	public double getOpenPrice() { return openPrice; }
	public void setOpenPrice(double openPrice) { this.openPrice = openPrice; }
	public double getOpenPriceRange2() { return openPriceRange2; }
	public void setOpenPriceRange2(double openPriceRange2) { this.openPriceRange2 = openPriceRange2; }
	public double getHighIn52Week() { return highIn52Week; }
	public void setHighIn52Week(double highIn52Week) { this.highIn52Week = highIn52Week; }
	public double getLowIn52Week() { return lowIn52Week; }
	public void setLowIn52Week(double lowIn52Week) { this.lowIn52Week = lowIn52Week; }
	public double getAskPrice() { return askPrice; }
	public void setAskPrice(double askPrice) { this.askPrice = askPrice; }
	public double getBidPrice() { return bidPrice; }
	public void setBidPrice(double bidPrice) { this.bidPrice = bidPrice; }
	public int getAskSize() { return askSize; }
	public void setAskSize(int askSize) { this.askSize = askSize; }
	public int getBidSize() { return bidSize; }
	public void setBidSize(int bidSize) { this.bidSize = bidSize; }
	public int getVolume() { return volume; }
	public void setVolume(int volume) { this.volume = volume; }
}
