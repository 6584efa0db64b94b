/*
 * Holds one trade or quote in boxed fields, where null means unset, and writes it as KEY=value
 * text. getBytes maps the fields to two-letter keys in a fixed order and hands the map to
 * keyValueBytes, which QTCPDMessageBean.toByteArray also uses. TSQMessageSerializer.parseKeyValues
 * reads that text back into a map of Strings.
 */
package com.vallatro.bean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One trade or quote of the time-and-sales record.
 */
public class TSQBean implements Serializable {

	/**
	 * These are the values for tradeCancelIndicator. They are primitive shorts, so they box when
	 * passed to setTradeCancelIndicator and are written under CI as 0 or 1.
	 */
	public static final short CANCELLED_TRADE = 0;
	public static final short NON_CANCELLED_TRADE = 1;

	/**
	 * These are the kinds for messageType, boxed to match that field. getBytes writes them under
	 * MT as their number, so a trade shows as MT=1.
	 */
	public static final Short TYPE_TRADE = Short.valueOf((short) 1);
	public static final Short TYPE_QUOTE = Short.valueOf((short) 2);
	public static final Short TYPE_COMPOSITE_QUOTE = Short.valueOf((short) 3);
	public static final Short TYPE_REGIONAL_QUOTE = Short.valueOf((short) 4);

	/**
	 * Every field is a reference type, so null means never set, and getBytes leaves such a field
	 * out.
	 */
	private String ticker;
	private Short messageType;
	private Long msgSequence;
	private String exchangeId;
	private String marketMakerId;
	private Short tradeCancelIndicator;
	private String tradeMarketCenter;
	private Long tradeSequence;
	private Double tradePrice;
	private Long tradeSize;
	private Integer tradeQuoteTime;
	private String tradeQuoteCondCode1;
	private String tradeQuoteCondCode2;
	private String tradeQuoteCondCode3;
	private String tradeQuoteCondCode4;
	private Double vwap;
	/**
	 * computedVwap and filteredTotalVolume, like the two timestamps below, have no key in
	 * getBytes. They never reach the text form and come back absent after parsing.
	 */
	private Double computedVwap;
	private Long totalVolume;
	private Long filteredTotalVolume;
	private Double bidPrice;
	private Long bidSize;
	private String bidMarketCenter;
	private Double askPrice;
	private Long askSize;
	private String askMarketCenter;
	private Timestamp creationDateTime;
	private Timestamp updateDateTime;

	/**
	 * The bean as text: one KEY=value pair a line for each field that is set, TC holding the
	 * trade's market center.
	 */
	public byte[] getBytes() {
		// A LinkedHashMap keeps insertion order, so the lines always come out in this order,
		// whichever fields are set.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("TK", ticker);
		m.put("MT", messageType);
		m.put("SQ", msgSequence);
		m.put("EX", exchangeId);
		m.put("MM", marketMakerId);
		m.put("CI", tradeCancelIndicator);
		m.put("TC", tradeMarketCenter);
		m.put("TQ", tradeSequence);
		m.put("TP", tradePrice);
		m.put("TS", tradeSize);
		m.put("TT", tradeQuoteTime);
		m.put("C1", tradeQuoteCondCode1);
		m.put("C2", tradeQuoteCondCode2);
		m.put("C3", tradeQuoteCondCode3);
		m.put("C4", tradeQuoteCondCode4);
		m.put("VW", vwap);
		m.put("TV", totalVolume);
		m.put("BP", bidPrice);
		m.put("BS", bidSize);
		m.put("BC", bidMarketCenter);
		m.put("AP", askPrice);
		m.put("AS", askSize);
		m.put("AC", askMarketCenter);
		// For example, with ticker IBM, messageType TYPE_TRADE and tradePrice 12.5 set and all
		// else null, the result is the three lines TK=IBM, MT=1 and TP=12.5, each ending in a
		// newline.
		return keyValueBytes(m);
	}

	/** The pairs as UTF-8 text, one KEY=value line each, skipping null values. */
	public static byte[] keyValueBytes(Map<String, Object> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			// A null value is skipped rather than written as KEY=null, so the reader sees an
			// absent key. A map whose values are all null, or an empty map, yields an empty array.
			if (e.getValue() != null) {
				// Each value goes in by its toString, so a Double 12.5 gives 12.5 and a Short 1
				// gives 1. TSQMessageSerializer splits each line at its first '=', so an '='
				// inside a value survives.
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		}
		// UTF-8 is used here and in TSQMessageSerializer alike, so text outside ASCII reads back
		// unchanged.
		return sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * The accessors only read and write their field, so any Short can go into messageType, not
	 * only the TYPE_ constants.
	 */
	public String getTicker() { return ticker; }
	public void setTicker(String ticker) { this.ticker = ticker; }
	public Short getMessageType() { return messageType; }
	public void setMessageType(Short messageType) { this.messageType = messageType; }
	public Long getMsgSequence() { return msgSequence; }
	public void setMsgSequence(Long msgSequence) { this.msgSequence = msgSequence; }
	public String getExchangeId() { return exchangeId; }
	public void setExchangeId(String exchangeId) { this.exchangeId = exchangeId; }
	public String getMarketMakerId() { return marketMakerId; }
	public void setMarketMakerId(String marketMakerId) { this.marketMakerId = marketMakerId; }
	public Short getTradeCancelIndicator() { return tradeCancelIndicator; }
	public void setTradeCancelIndicator(Short tradeCancelIndicator) { this.tradeCancelIndicator = tradeCancelIndicator; }
	public String getTradeMarketCenter() { return tradeMarketCenter; }
	public void setTradeMarketCenter(String tradeMarketCenter) { this.tradeMarketCenter = tradeMarketCenter; }
	public Long getTradeSequence() { return tradeSequence; }
	public void setTradeSequence(Long tradeSequence) { this.tradeSequence = tradeSequence; }
	public Double getTradePrice() { return tradePrice; }
	public void setTradePrice(Double tradePrice) { this.tradePrice = tradePrice; }
	public Long getTradeSize() { return tradeSize; }
	public void setTradeSize(Long tradeSize) { this.tradeSize = tradeSize; }
	public Integer getTradeQuoteTime() { return tradeQuoteTime; }
	public void setTradeQuoteTime(Integer tradeQuoteTime) { this.tradeQuoteTime = tradeQuoteTime; }
	public String getTradeQuoteCondCode1() { return tradeQuoteCondCode1; }
	public void setTradeQuoteCondCode1(String tradeQuoteCondCode1) { this.tradeQuoteCondCode1 = tradeQuoteCondCode1; }
	public String getTradeQuoteCondCode2() { return tradeQuoteCondCode2; }
	public void setTradeQuoteCondCode2(String tradeQuoteCondCode2) { this.tradeQuoteCondCode2 = tradeQuoteCondCode2; }
	public String getTradeQuoteCondCode3() { return tradeQuoteCondCode3; }
	public void setTradeQuoteCondCode3(String tradeQuoteCondCode3) { this.tradeQuoteCondCode3 = tradeQuoteCondCode3; }
	public String getTradeQuoteCondCode4() { return tradeQuoteCondCode4; }
	public void setTradeQuoteCondCode4(String tradeQuoteCondCode4) { this.tradeQuoteCondCode4 = tradeQuoteCondCode4; }
	public Double getVwap() { return vwap; }
	public void setVwap(Double vwap) { this.vwap = vwap; }
	public Double getComputedVwap() { return computedVwap; }
	public void setComputedVwap(Double computedVwap) { this.computedVwap = computedVwap; }
	public Long getTotalVolume() { return totalVolume; }
	public void setTotalVolume(Long totalVolume) { this.totalVolume = totalVolume; }
	public Long getFilteredTotalVolume() { return filteredTotalVolume; }
	public void setFilteredTotalVolume(Long filteredTotalVolume) { this.filteredTotalVolume = filteredTotalVolume; }
	public Double getBidPrice() { return bidPrice; }
	public void setBidPrice(Double bidPrice) { this.bidPrice = bidPrice; }
	public Long getBidSize() { return bidSize; }
	public void setBidSize(Long bidSize) { this.bidSize = bidSize; }
	public String getBidMarketCenter() { return bidMarketCenter; }
	public void setBidMarketCenter(String bidMarketCenter) { this.bidMarketCenter = bidMarketCenter; }
	public Double getAskPrice() { return askPrice; }
	public void setAskPrice(Double askPrice) { this.askPrice = askPrice; }
	public Long getAskSize() { return askSize; }
	public void setAskSize(Long askSize) { this.askSize = askSize; }
	public String getAskMarketCenter() { return askMarketCenter; }
	public void setAskMarketCenter(String askMarketCenter) { this.askMarketCenter = askMarketCenter; }
	public Timestamp getCreationDateTime() { return creationDateTime; }
	public void setCreationDateTime(Timestamp creationDateTime) { this.creationDateTime = creationDateTime; }
	public Timestamp getUpdateDateTime() { return updateDateTime; }
	public void setUpdateDateTime(Timestamp updateDateTime) { this.updateDateTime = updateDateTime; }
}
