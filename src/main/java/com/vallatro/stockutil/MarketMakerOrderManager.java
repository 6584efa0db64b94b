package com.vallatro.stockutil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * The market-maker book of one ticker: the latest quote of each of at most maxEntries market
 * makers, in the order they first quoted. A market maker coming when the book is full is left out.
 */
public class MarketMakerOrderManager {

	private int maxEntries;
	private String ticker;
	private LinkedHashMap<String, MarketMakerActivity> makers = new LinkedHashMap<String, MarketMakerActivity>();

	public MarketMakerOrderManager(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public void updateStock(MarketMakerActivity mma) {
		if (makers.containsKey(mma.mMarketMakerID) || makers.size() < maxEntries) {
			makers.put(mma.mMarketMakerID, mma);
		}
	}

	/**
	 * The book as text: the ticker, then "|MMID,bid,bid size,ask,ask size,time" for each market
	 * maker. A '?' in a name becomes a blank, since '?' ends each book on the wire.
	 */
	public byte[] convertToByteArray() {
		StringBuilder book = new StringBuilder(ticker);
		for (MarketMakerActivity m : makers.values()) {
			book.append('|').append(m.mMarketMakerID).append(',').append(m.mBid).append(',').append(m.mBidSize)
					.append(',').append(m.mAsk).append(',').append(m.mAskSize).append(',').append(m.time);
		}
		return book.toString().replace('?', ' ').getBytes(StandardCharsets.UTF_8);
	}
}
