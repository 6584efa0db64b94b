/*
 * Collects market maker updates per symbol and per id between timed flushes, merging each update
 * with the last one held for that id so a one-sided update keeps the other side's quote.
 * addMessage and run share symbolMap under lock: addMessage writes into it, while run sleeps
 * aggregationTime, then hands every held update to the book assembler and empties the per-symbol
 * maps. run needs the book assembler and a positive aggregation time set first, and returns at
 * once if the time is zero or less.
 */
package com.vallatro.distributor;

import com.vallatro.stockutil.MarketMakerActivity;
import com.rentaro.util.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class MM2MessageAggregator implements Runnable {

  /**
   * Milliseconds run sleeps between flushes; stays 0 until setAggregationTime is called.
   */
  long aggregationTime = 0;
  
  String id;

  LinkedHashMap symbolMap = new LinkedHashMap();

  /**
   * Reassigned on each addMessage call to the current symbol's map from id to its latest update.
   */
  LinkedHashMap idMap = null;

  Object lock = new Object();

  MessageDispatcher dispatcher = null;

  MM2BookAssembler bookAssembler = null;

  /**
   * Both counts are reset by run every 10 seconds; additions minus dups gives distinct ids passed
   * on, e.g. 12 additions with 4 repeats logs 8.
   */
  int dups = 0;
  int additions = 0;

  public void setMessageDispatcher(MessageDispatcher mmd) {
    dispatcher = mmd;
  }
  
  /**
   * A side marked "N/A" in the new update takes the previous price, size, time and top-of-book
   * flag, so an ask-only update keeps the earlier bid.
   */
  private void merge(MarketMakerActivity prevMma, MarketMakerActivity newMma){
    if(newMma.mBid.equals("N/A")){
      newMma.mBid = prevMma.mBid;
      newMma.mBidSize = prevMma.mBidSize;
      newMma.time = prevMma.time;
      if(prevMma.topOfTheBidBookIndicator){
        newMma.topOfTheBidBookIndicator = true;
      }
    }
    if(newMma.mAsk.equals("N/A")){
      newMma.mAsk = prevMma.mAsk;
      newMma.mAskSize = prevMma.mAskSize;
      newMma.time = prevMma.time;
      if(prevMma.topOfTheAskBookIndicator){
        newMma.topOfTheAskBookIndicator = true;
      }
    }
  }

  public void addMessage(MarketMakerActivity mma, String symbol, String id) {
    synchronized (lock) {
      additions++;
      idMap = (LinkedHashMap) symbolMap.get(symbol);
      if (idMap == null) {
        idMap = new LinkedHashMap();
        symbolMap.put(symbol, idMap);
      }
      MarketMakerActivity prevMma = (MarketMakerActivity) idMap.get(id);
      if (prevMma != null) {
        merge(prevMma, mma);
        dups++;
      }
      // Runs after the merge, so both sides end at zero even if values were carried over.
      if(mma.u13Indicator){
        mma.mBidSize = "0";
        mma.mBid = "0.0";
        mma.mAskSize = "0";
        mma.mAsk = "0.0";
      }
      //Check if it has f74
      if(mma.f74MessageType!=null && !mma.f74MessageType.equals("N/A")){
        Logger.log("Ticker : " + mma.mTicker + " f74 bate value : " + mma.f74MessageType + " MMID : " + mma.mMarketMakerID);
        // Type 1 zeroes the ask, 2 the bid, 3 through 6 both sides; any other value leaves the
        // quote unchanged.
        if(mma.f74MessageType.equals("1")){
          mma.mAskSize = "0";
          mma.mAsk = "0.0";
        }else if(mma.f74MessageType.equals("2")){
          mma.mBidSize = "0";
          mma.mBid = "0.0";
        }else if(mma.f74MessageType.equals("3") || mma.f74MessageType.equals("4") || mma.f74MessageType.equals("5") 
            || mma.f74MessageType.equals("6")){
          mma.mBidSize = "0";
          mma.mBid = "0.0";
          mma.mAskSize = "0";
          mma.mAsk = "0.0";
        }
      }
      //Check if it has g43 message type
      if(mma.g43MessageType!=null && !mma.g43MessageType.equals("N/A")){
          // Codes 10, 11, 29 and 31 zero the ask; 12, 13, 30 and 32 zero the bid.
          if(mma.g43MessageType.equals("10") || mma.g43MessageType.equals("11")
              || mma.g43MessageType.equals("29") || mma.g43MessageType.equals("31")){
            mma.mAskSize = "0";
            mma.mAsk = "0.0";
          }else if(mma.g43MessageType.equals("12") || mma.g43MessageType.equals("13")
              || mma.g43MessageType.equals("30") || mma.g43MessageType.equals("32")){
            mma.mBidSize = "0";
            mma.mBid = "0.0";
          }
          
      }
      // Replacing an existing key keeps its place in the LinkedHashMap, so flush order follows
      // when each id first arrived since the last flush.
      idMap.put(id, mma);
    }
  }

  public void setAggregationTime(long at) {
    aggregationTime = at;
  }

  public void run() {
    if (aggregationTime <= 0) {
      Logger.log("MM2MessgeAggregator - Invalid aggregation time value ["
          + aggregationTime + "] - must be greater than zero.");
      return;
    }
    Logger.log("MM2MessgeAggregator - aggregation time : " + aggregationTime);
    Iterator it = null;
    LinkedHashMap dataMap = null;
    long curTime = 0;
    long beginTime = 0;
    while (true) {
      try {
        try {
          Thread.sleep(aggregationTime);
        } catch (InterruptedException ie) {
        }
        if (symbolMap.size() > 0) {
          // Copying and clearing under the same lock passes each held update to the assembler
          // once.
          synchronized (lock) {
            it = symbolMap.values().iterator();
            while (it.hasNext()) {
              dataMap = (LinkedHashMap) it.next();
              bookAssembler.addAll(dataMap.values());
              // The emptied map stays in symbolMap, so the symbol keeps its entry for later
              // updates.
              dataMap.clear();
            }
          }
        }
        curTime = System.currentTimeMillis();
        if ((curTime - beginTime) > 10000) {
          beginTime = curTime;
          Logger.log("MM2MessageAggregator[" + id + "] - recs processed : " + additions + " recs passed to book assembler : " + (additions-dups));
          dups = 0;
          additions = 0;
        }
      } catch (Exception ex) {
        Logger.log("MM2MessageAggregator[" + id + "] - Unable to disperse messages - " + ex.getMessage(), ex);
      }
    }
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public MM2BookAssembler getBookAssembler() {
    return bookAssembler;
  }

  public void setBookAssembler(MM2BookAssembler bookAssembler) {
    this.bookAssembler = bookAssembler;
  }

}
