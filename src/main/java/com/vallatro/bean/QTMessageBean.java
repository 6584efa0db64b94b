package com.vallatro.bean;

import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * One ticker's quote and trade state in the regional and futures CPDs.
 */
public class QTMessageBean {

	private String tradeDate;
	private String lastTradeTime;
	private Timestamp lastTradeDate;

	/** A year of 0 means no trade date. */
	public void setLastTradeDate(int year, int month, int day, int hour, int minute, int second, int millis) {
		lastTradeDate = year == 0 ? null : Timestamp.valueOf(LocalDateTime.of(year, month, day, hour, minute, second, millis * 1000000));
	}

	public void setTradeDate(String tradeDate) { this.tradeDate = tradeDate; }
	public void setLastTradeTime(String lastTradeTime) { this.lastTradeTime = lastTradeTime; }
}
