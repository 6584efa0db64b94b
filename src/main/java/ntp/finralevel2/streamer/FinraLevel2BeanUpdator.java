/*
 * Copies fields from feed quote and trade messages into a TSQBean that the caller supplies, marks
 * the bean as a quote or a trade, and stamps it with an HHMMSS time. The two quote methods print
 * and swallow any exception, which can leave the bean partly filled; updateTrade lets exceptions
 * reach its caller.
 */
package ntp.finralevel2.streamer;

import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQQuoteMM;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.QuoddMsg;

import com.vallatro.bean.TSQBean;

public class FinraLevel2BeanUpdator {

	public void updateMMQuote(TSQBean tsqBean,EQQuoteMM quote, String mmid, String ticker) {
		try{
			tsqBean.setTicker(ticker);
			tsqBean.setMarketMakerId(mmid);
			tsqBean.setBidPrice(quote._bid);
			tsqBean.setAskPrice(quote._ask);

			tsqBean.setTradeSequence(quote.RTL());
			tsqBean.setTicker(ticker);
			tsqBean.setMarketMakerId(mmid);
			
			tsqBean.setBidSize(normalizeSize(quote._bidSize));
			tsqBean.setAskSize(normalizeSize(quote._askSize));

			tsqBean.setTradeQuoteTime(getFormattedTime(quote.MsgTime()));
			tsqBean.setMessageType(TSQBean.TYPE_QUOTE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateQuote(TSQBean tsqBean,EQQuote quote, String mmid, String ticker) {
		try{
			tsqBean.setTradeSequence(quote.RTL());
			tsqBean.setTicker(ticker);
			tsqBean.setMarketMakerId(mmid);

			tsqBean.setBidPrice(quote._bid);
			tsqBean.setAskPrice(quote._ask);

			// Only NSDQ quotes have their sizes converted to lots; every other market maker id
			// keeps the raw sizes. A null mmid throws here, and the catch below handles it.
			if(mmid.equals("NSDQ")){
				tsqBean.setBidSize(normalizeSize(quote._bidSize));
				tsqBean.setAskSize(normalizeSize(quote._askSize));

			}else{
				tsqBean.setBidSize(quote._bidSize);
				tsqBean.setAskSize(quote._askSize);
			}


			tsqBean.setTradeQuoteTime(getFormattedTime(quote.MsgTime()));
			tsqBean.setMessageType(TSQBean.TYPE_QUOTE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateTrade(TSQBean tsqBean,EQTrade trd, String mmid, String ticker) {
		tsqBean.setTradeSequence(trd.RTL());
		tsqBean.setTicker(ticker);
		tsqBean.setMarketMakerId(mmid);
		tsqBean.setTradeQuoteTime(getFormattedTime(trd.MsgTime()));
		tsqBean.setMessageType(TSQBean.TYPE_TRADE);
	}


	// Returns the message time as an HHMMSS integer, 999999 if it cannot be parsed
	private Integer getFormattedTime(long millis){
		int[] time = QuoddMsg.timeHMSms(millis);
		// For 9:05:07 the string is "090507", which parses to 90507, so the leading zero is lost.
		String strTime = String.format("%02d%02d%02d", time[0], time[1], time[2]);
		Integer intTime = new Integer(999999);

		try {
			intTime = Integer.parseInt(strTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return intTime;
	}


	// Converts a share count into round lots of 100, with a minimum of 1
	private long normalizeSize(long size){
		// For example, 199 gives 1, 250 gives 2 because integer division drops the remainder, and
		// zero or negative sizes give 1.
		if(size < 200) {
			return 1;
		}
		return size/100;
	}
}
