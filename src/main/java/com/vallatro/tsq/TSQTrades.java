/*
 * Keeps the latest trade bean for each ticker and exchange in two levels of Hashtables. add reads
 * the exchange code from the bean's raw bytes and overwrites any earlier entry for that exchange.
 * get returns a copied list of those beans.
 */
package com.vallatro.tsq;

import com.vallatro.bean.TSQBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TSQTrades {
  private static Hashtable trades = new Hashtable();
  private static Object lock = new Object();
  
  public static void add(TSQBean bean) {
    Hashtable exchanges = (Hashtable)trades.get(bean.getTicker());
    if(exchanges == null) {
      // putIfAbsent keeps a table another thread created first, so racing callers share it.
      synchronized(lock) {
        trades.putIfAbsent(bean.getTicker(), new Hashtable());
        exchanges = (Hashtable)trades.get(bean.getTicker());
      }
    }
    // keep only the latest trade per exchange (trade market center field "TC")
    Map rawData = TSQMessageSerializer.parseKeyValues(bean.getBytes());
    String exchange = (String)rawData.get("TC");
    // Hashtable rejects null keys, so a message without TC throws here.
    exchanges.put(exchange, bean);
  }
  
  public static List get(String ticker) {
    Hashtable exchanges = (Hashtable)trades.get(ticker);
    if(exchanges == null) {
      return new ArrayList();
    }
    // A new list is returned, so callers can change it without touching the stored table.
    return new ArrayList(exchanges.values());
  }
}
