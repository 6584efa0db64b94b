/*
 * Computes a running volume-weighted average price over a list of TSQBean messages and writes it
 * onto each qualifying trade in place. The same list object is returned. A trade qualifies unless
 * it is cancelled or its first condition code is in the excluded set. A bean that throws is logged
 * and skipped while the loop goes on. main builds four sample trades, runs the calculation and
 * prints each bean.
 */
package com.vallatro.tsq;

import com.vallatro.bean.TSQBean;
import com.rentaro.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VWAPCalculator {

  public static final String[] EXCLUDED_COND_CODES = new String[] {
    "2", "3", "14", "18", "20", "21"
  };
  private static final int PRECISION = 4;

  public static List calculate(List messages) {
    // Null or empty input is returned unchanged.
    if(messages == null || messages.size() == 0) {
      return messages;
    }

    Iterator it = messages.iterator();
    long totalVolume = 0;
    BigDecimal totalPrice = new BigDecimal(0);

    while(it.hasNext()) {
      try {
        TSQBean bean = (TSQBean)it.next();
        // Non-trade messages and non-qualifying trades leave the running totals and their own vwap
        // untouched.
        if(bean.getMessageType().equals(TSQBean.TYPE_TRADE) && qualifiesForVWAP(bean)) {
          // running VWAP: cumulative (price * size) / cumulative size
          BigDecimal tp = new BigDecimal(bean.getTradePrice().doubleValue());
          BigDecimal ts = new BigDecimal(bean.getTradeSize().longValue());
          // new BigDecimal(double) holds the double's exact binary value, so the product can carry
          // many digits until the divide rounds it.
          BigDecimal result = tp.multiply(ts);
          totalPrice = totalPrice.add(result);
          totalVolume += bean.getTradeSize().longValue();
          // Each value is rounded half-up to 4 places. In main, the first trade gives 5134/200 =
          // 25.6700, and the second gives (5134+38520.15)/1700 = 25.67891… → 25.6789. A zero total
          // volume throws ArithmeticException, which the catch logs.
          bean.setVwap(new Double(totalPrice.divide(new BigDecimal(totalVolume), PRECISION, BigDecimal.ROUND_HALF_UP).doubleValue()));
        }
      } catch(Exception dex) {
        // If the divide fails, this trade's price and size are already in the totals, so later
        // beans still include it.
        Logger.log("VWAPCalculator.calculate - unable to perform VWAP calculation : " + dex.getMessage(), dex);
      }
    }

    return messages;
  }

  private static boolean qualifiesForVWAP(TSQBean bean) {
    if(bean.getTradeCancelIndicator().equals(TSQBean.CANCELLED_TRADE)) {
      return false;
    }

    // Only the first condition code is checked, and a null code qualifies.
    if(bean.getTradeQuoteCondCode1() == null) {
      return true;
    }

    return checkConditionCode(bean.getTradeQuoteCondCode1());
  }

  private static boolean checkConditionCode(String condCode) {
    if(condCode == null) {
      return true;
    }

    // Codes must match exactly as strings.
    for(int i = 0; i < EXCLUDED_COND_CODES.length; i++) {
      if(condCode.equals(EXCLUDED_COND_CODES[i])) {
        return false;
      }
    }

    return true;
  }

  public static void main(String[] args) {
    ArrayList messages = new ArrayList();
    TSQBean bean = new TSQBean();
    bean.setTicker("RENTARO");
    bean.setTradeCancelIndicator(TSQBean.NON_CANCELLED_TRADE);
    bean.setMsgSequence(new Long(100));
    bean.setMessageType(TSQBean.TYPE_TRADE);
    bean.setTradeMarketCenter("p");
    bean.setTradeSequence(new Long(10));
    bean.setTradePrice(new Double(25.67));
    bean.setTradeSize(new Long(200));
    bean.setTradeQuoteTime(new Integer(140012));
    messages.add(bean);

    bean = new TSQBean();
    bean.setTicker("RENTARO");
    bean.setTradeCancelIndicator(TSQBean.NON_CANCELLED_TRADE);
    bean.setMsgSequence(new Long(101));
    bean.setMessageType(TSQBean.TYPE_TRADE);
    bean.setTradeMarketCenter("c");
    bean.setTradeSequence(new Long(10));
    bean.setTradePrice(new Double(25.6801));
    bean.setTradeSize(new Long(1500));
    bean.setTradeQuoteTime(new Integer(140012));
    messages.add(bean);

    bean = new TSQBean();
    bean.setTicker("RENTARO");
    bean.setTradeCancelIndicator(TSQBean.CANCELLED_TRADE);
    bean.setMsgSequence(new Long(102));
    bean.setMessageType(TSQBean.TYPE_TRADE);
    bean.setTradeMarketCenter("c");
    bean.setTradeSequence(new Long(11));
    bean.setTradePrice(new Double(26.002));
    bean.setTradeSize(new Long(500));
    bean.setTradeQuoteTime(new Integer(140012));
    messages.add(bean);

    bean = new TSQBean();
    bean.setTicker("RENTARO");
    bean.setTradeCancelIndicator(TSQBean.CANCELLED_TRADE);
    bean.setMsgSequence(new Long(103));
    bean.setMessageType(TSQBean.TYPE_TRADE);
    bean.setTradeMarketCenter("b");
    bean.setTradeSequence(new Long(11));
    bean.setTradePrice(new Double(26.012));
    bean.setTradeSize(new Long(600));
    bean.setTradeQuoteTime(new Integer(140012));
    bean.setTradeQuoteCondCode1("21");
    messages.add(bean);

    // The last two trades are cancelled, so only the first two get a vwap.
    messages = (ArrayList)calculate(messages);

    Iterator it = messages.iterator();
    while(it.hasNext()) {
      bean = (TSQBean)it.next();
      System.out.println("###############################");
      System.out.println("Cancel Ind   : " + bean.getTradeCancelIndicator());
      System.out.println("Cond code    : " + bean.getTradeQuoteCondCode1());
      System.out.println("Trade Price  : " + bean.getTradePrice());
      System.out.println("Trade Size   : " + bean.getTradeSize());
      System.out.println("VWAP         : " + bean.getVwap());
    }
  }
}
