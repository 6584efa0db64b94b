package com.vallatro.stockutil;

/**
 * One market maker's quote of a ticker. A side still "N/A" was not sent (MM2MessageAggregator
 * then keeps the earlier side); prices and sizes are text as they go out.
 */
public class MarketMakerActivity {

	public String mTicker;
	public String mMarketMakerID;
	public String mBid = "N/A";
	public String mBidSize = "N/A";
	public String mAsk = "N/A";
	public String mAskSize = "N/A";
	/**
	 * Time of the quote, in minutes.
	 */
	public long time;
	public boolean topOfTheBidBookIndicator = false;
	public boolean topOfTheAskBookIndicator = false;
	/**
	 * Set when the market maker's quote is withdrawn: both sides are zeroed.
	 */
	public boolean u13Indicator = false;
	/**
	 * Feed message codes that zero one side or both ("N/A" when absent).
	 */
	public String f74MessageType = "N/A";
	public String g43MessageType = "N/A";

	public String getTicker() {
		return mTicker;
	}
}
