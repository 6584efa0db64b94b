package com.vallatro.bean;

import java.io.Serializable;

/**
 * A futures root of the exchange list: its description, exchange, root symbol and whether it is
 * a top security.
 */
public class StockProfileBean implements Serializable {

	private String securityDesc;
	private String exchange;
	private String underlyingStockTicker;
	private boolean topSecurityFlag;

	public String getSecurityDesc() { return securityDesc; }
	public void setSecurityDesc(String securityDesc) { this.securityDesc = securityDesc; }
	public String getExchange() { return exchange; }
	public void setExchange(String exchange) { this.exchange = exchange; }
	public String getUnderlyingStockTicker() { return underlyingStockTicker; }
	public void setUnderlyingStockTicker(String underlyingStockTicker) { this.underlyingStockTicker = underlyingStockTicker; }
	public boolean isTopSecurityFlag() { return topSecurityFlag; }
	public void setTopSecurityFlag(boolean topSecurityFlag) { this.topSecurityFlag = topSecurityFlag; }
}
