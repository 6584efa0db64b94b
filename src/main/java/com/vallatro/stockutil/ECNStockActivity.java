package com.vallatro.stockutil;

/**
*
* <p>ECNStockActivity provides storage for stock quote data.</p>
*
* List of supported
* <br>
* <br>  &bull; Ticker Symbol
* <br>  &bull; Last Time
* <br>  &bull; Last Trade Price
* <br>  &bull; Last Trade Size
* <br>  &bull; Change Price
* <br>  &bull; Best Bid
* <br>  &bull; Bid Size
* <br>  &bull; Best Ask
* <br>  &bull; Ask Size
* <br>  &bull; Volume
* <br>  &bull; Previous Day Price
* <br>  &bull; ECN Exchange
* <br>
*/
public class ECNStockActivity
	extends DefaultStockObject {

	/**
	 * The (Ticker) Symbol of the stock being described.
	 */
	public String mTicker;
	/**
	 * The time of the last trade.
	 */
	public String mLastTime = "N/A";
	/**
	 * The price of the last trade.
	 */
	public String mLastTrade = "N/A";
	/**
	 * The size of the last trade.
	 */
	public String mLastTradeSize = "N/A";
	/**
	 * The price change of the last trade.
	 */
	public String mChangePrice = "N/A";
	/**
	 * The best current bid.
	 */
	public String mBestBid = "N/A";
	/**
	 * The size of the best bid.
	 */
	public String mBidSize = "N/A";
	/**
	 * The best current ask.
	 */
	public String mBestAsk = "N/A";
	/**
	 * The size of the best ask.
	 */
	public String mAskSize = "N/A";
	/**
	 * The current volume of the stock.
	 */
	public String mVolume = "N/A";
	/**
	 * The price previous day price.
	 */
	public String mPreviousDayPrice = "N/A";
	/**
	 * The ECN(Electronic Communications Network) Exchange Symbol of the stock.
	 */
	public String mECNExchange = "N/A";
	/**
	 * If this record was updated, or if it is a new record.
	 */
	public boolean mUpdated = false;

	/**
	 * Constructor
	 *
	 */
	public ECNStockActivity() {
        // Fixes the stock type inherited from DefaultStockObject for every instance of this class.
        // Nothing in this class changes it later.
        mStockType = 3;
    }
	
	/**
	 * ticker
	 * <p>Sets the Ticker (Symbol) property of a {@code ECNStockActivity} object.</p>
	 * @param inTicker - Ticker Symbol
	 */
	public void setTicker( String inTicker ){ mTicker = inTicker; }

	/**
	 * ticker
	 * <p>Gets the Ticker (Symbol) property of a {@code ECNStockActivity} object.</p>
	 * @return - Ticker Symbol
	 */
	public String getTicker(){ return mTicker; }

	/**
	 * lastTime
	 * <p>Sets the Last Time the stock was traded of the 
	 * property of a {@code ECNStockActivity} object.</p>
	 * @param inLastTime - Time
	 */
	public void setLastTime( String inLastTime ){ mLastTime = inLastTime; }

	/**
	 * lastTime
	 * <p>Gets the Last Time the stock was traded of the 
	 * property of a {@code ECNStockActivity} object.</p>
	 * @return - Time
	 */
	public String getLastTime(){ return mLastTime; }

	/**
	 * lastTrade
	 * <p>Sets the Last Trade Price of the stock 
	 * of a {@code ECNStockActivity} object.</p>
	 * @param inLastTrade - Last Trade Price
	 */
	public void setLastTrade( String inLastTrade ){ mLastTrade = inLastTrade; }

	/**
	 * lastTrade
	 * <p>Gets the Last Trade Price of the stock 
	 * of a {@code ECNStockActivity} object.</p>
	 * @return - Last Trade Price
	 */
	public String getLastTrade(){ return mLastTrade; }

	/**
	 * lastTradeQuantity
	 * <p>Sets the Last Trade Quantity of the stock 
	 * of a {@code ECNStockActivity} object.</p>
	 * @param inLastTradeSize - Last Trade Quantity
	 */
	public void setLastTradeSize( String inLastTradeSize ){ mLastTradeSize = inLastTradeSize; }

	/**
	 * lastTradeQuantity
	 * <p>Gets the Last Trade Quantity of the stock 
	 * of a {@code ECNStockActivity} object.</p>
	 * @return - Last Trade Quantity
	 */
	public String getLastTradeSize(){ return mLastTradeSize; }

	/**
	 * changePrice
	 * <p>Sets the Change Price of the stock.</p>
	 * @param inChangePrice - Change Price
	 */
	public void setChangePrice( String inChangePrice ){ mChangePrice = inChangePrice; }

	/**
	 * changePrice
	 * <p>Gets the Change Price of the stock.</p>
	 * @return - Change Price
	 */
	public String getChangePrice(){ return mChangePrice; }

	/**
	 * bestBid
	 * <p>Sets the Best Bid Price of the stock.</p>
	 * @param inBestBid - Best Bid Price
	 */
	public void setBestBid( String inBestBid ){ mBestBid = inBestBid; }

	/**
	 * bestBid
	 * <p>Gets the Best Bid Price of the stock.</p>
	 * @return - Best Bid Price
	 */
	public String getBestBid(){ return mBestBid; }

	/**
	 * bidSize
	 * <p>Sets the Bid Size of the stock.</p>
	 * @param inBidSize - Bid Size
	 */
	public void setBidSize( String inBidSize ){ mBidSize = inBidSize; }

	/**
	 * bidSize
	 * <p>Gets the Bid Size of the stock.</p>
	 * @return - Bid Size
	 */
	public String getBidSize(){ return mBidSize; }

	/**
	 * bestAsk
	 * <p>Sets the Best Ask Price of the stock.</p>
	 * @param inBestAsk - Best Ask Price
	 */
	public void setBestAsk( String inBestAsk ){ mBestAsk = inBestAsk; }

	/**
	 * bestAsk
	 * <p>Gets the Best Ask Price of the stock.</p>
	 * @return - Best Ask Price
	 */
	public String getBestAsk(){ return mBestAsk; }

	/**
	 * askSize
	 * <p>Sets the Ask Size of the stock.</p>
	 * @param inAskSize - Ask Size
	 */
	public void setAskSize( String inAskSize ){ mAskSize = inAskSize; }

	/**
	 * askSize
	 * <p>Gets the Ask Size of the stock.</p>
	 * @return - Ask Size
	 */
	public String getAskSize(){ return mAskSize; }

	/**
	 * volume
	 * <p>Sets the Volume of the stock.</p>
	 * @param inVolume - Volume
	 */
	public void setVolume( String inVolume ){ mVolume = inVolume; }

	/**
	 * volume
	 * <p>Gets the Volume of the stock.</p>
	 * @return - Volume
	 */
	public String getVolume(){ return mVolume; }

	/**
	 * previousDayPrice
	 * <p>Sets the Previous Day Price of the stock.</p>
	 * @param inPreviousDayPrice - Previous Day Price
	 */
	public void setPreviousDayPrice( String inPreviousDayPrice ){ mPreviousDayPrice = inPreviousDayPrice; }

	/**
	 * previousDayPrice
	 * <p>Gets the Previous Day Price of the stock.</p>
	 * @return - Previous Day Price
	 */
	public String getPreviousDayPrice(){ return mPreviousDayPrice; }

	/**
	 * ECNExchange
	 * <p>Sets the Exchange Symbol of the stock.</p>
	 * @param inECNExchange - Exchange Symbol
	 */
	public void setECNExchange( String inECNExchange ){ mECNExchange = inECNExchange; }

	/**
	 * ECNExchange
	 * <p>Gets the Exchange Symbol of the stock.</p>
	 * @return - Exchange Symbol
	 */
	public String getECNExchange(){ return mECNExchange; }

	/**
	 * setAll
	 * <p>Sets all of the information of a stock except the ticker.</p>
	 * @param aLastTime  - Last Time the Trade was done
	 * @param aLastTradePrice - Price of the last trade
	 * @param aLastTradeSize - Size of the last trade
	 * @param aChangePrice - Change in Price
	 * @param aBestBid - Best Bid Price
	 * @param aBidSize - Quantity for Best Bid
	 * @param aBestAsk - Best Ask Price
	 * @param aAskSize - Quantity for Best Ask
	 * @param aVolume - Volume
	 * @param aPreviousDayPrice - Price previous day
	 * @param aECNExchange - Exchange Symbol
	 * @param aUpdated - Whether this record was updated
	 */
	public void setAll( String aLastTime, String aLastTradePrice, String aLastTradeSize,
						String aChangePrice, String aBestBid, String aBidSize,
						String aBestAsk, String aAskSize, String aVolume,
						String aPreviousDayPrice, String aECNExchange, boolean aUpdated) {
		// Overwrites every field except mTicker. Null arguments are stored as given, which
		// replaces the "N/A" defaults, so the getters can then return null.
		mLastTime = aLastTime;
		mLastTrade = aLastTradePrice;
		mLastTradeSize = aLastTradeSize;
		mChangePrice = aChangePrice;
		mBestBid = aBestBid;
		mBidSize = aBidSize;
		mBestAsk = aBestAsk;
		mAskSize = aAskSize;
		mVolume = aVolume;
		mPreviousDayPrice = aPreviousDayPrice;
		mECNExchange = aECNExchange;
		// setAll is the only method here that sets the updated flag. There is no separate setter
		// for it, though the field itself is public.
		mUpdated = aUpdated;
	}
}
