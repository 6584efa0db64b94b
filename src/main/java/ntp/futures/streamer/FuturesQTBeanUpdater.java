/*
 * Each method takes one message type and the bean the caller keeps for the ticker, and copies only
 * that message's fields into it. The bean therefore builds up the latest state from the image,
 * trades, quotes and the ICE misc and summary messages. Only updateImage uses the ticker argument.
 * Nothing is published here.
 */
package ntp.futures.streamer;

import QuoddFeed.msg.FUTRMisc;
import QuoddFeed.msg.FUTRQuote;
import QuoddFeed.msg.FUTRSumm;
import QuoddFeed.msg.FUTRTrade;
import QuoddFeed.msg.Image;

import com.vallatro.bean.QTMessageBean;

import ntp.util.DateTimeUtility;

/**
 * Copies the fields of each futures message into the ticker's QTMessageBean.
 */
public class FuturesQTBeanUpdater {

	/**
	 * The whole snapshot. Sets the ticker and system ticker too: the snap cache drops a bean
	 * without them.
	 */
	public void updateImage(QTMessageBean bean, Image image, String ticker) {
		bean.setTicker(ticker);
		bean.setSystemTicker(ticker);
		bean.setLastPrice(image._trdPrc);
		bean.setLastTradeVolume(image._trdVol);
		bean.setVolume(image._acVol);
		bean.setDayHigh(image._high);
		bean.setDayLow(image._low);
		bean.setBidPrice(image._bid);
		bean.setBidSize(image._bidSize);
		bean.setAskPrice(image._ask);
		bean.setAskSize(image._askSize);
		bean.setOpenPrice(image._open);
		bean.setOpenPriceRange2(image._open2);
		bean.setLastClosedPrice(image._close);
		bean.setChangePrice(image._netChg);
		bean.setPercentChange(image._pctChg);
		// The exchange id is the image's protocol number turned into text.
		bean.setExchangeId(image.protocol() + "");
		// The image is dated by its trade time, while a trade is dated by its message time.
		DateTimeUtility.getDefaultInstance().processDate(bean, image._trdTime);
	}

	public void updateTrade(QTMessageBean bean, FUTRTrade trade, String ticker) {
		bean.setLastPrice(trade._trdPrc);
		bean.setLastTradeVolume(trade._trdVol);
		bean.setVolume(trade._acVol);
		bean.setDayHigh(trade._high);
		bean.setDayLow(trade._low);
		bean.setChangePrice(trade._netChg);
		bean.setPercentChange(trade._pctChg);
		DateTimeUtility.getDefaultInstance().processDate(bean, trade.MsgTimeMs());
	}

	/**
	 * A quote sets no date, so the bean keeps the date of its last image or trade.
	 */
	public void updateQuote(QTMessageBean bean, FUTRQuote quote, String ticker) {
		bean.setBidPrice(quote._bid);
		bean.setBidSize(quote._bidSize);
		bean.setAskPrice(quote._ask);
		bean.setAskSize(quote._askSize);
	}

	/** ICE: the opening prices and the settlement */
	public void updateICEFeed(QTMessageBean bean, FUTRMisc misc, String ticker) {
		bean.setOpenPrice(misc._open);
		bean.setOpenPriceRange2(misc._open2);
		bean.setLastClosedPrice(misc._close);
	}

	/** ICE: the day's summary */
	public void updateICEFeed(QTMessageBean bean, FUTRSumm summ, String ticker) {
		// The summary's accumulated volume replaces whatever volume the last trade or image set.
		bean.setDayHigh(summ._high);
		bean.setDayLow(summ._low);
		bean.setChangePrice(summ._netChg);
		bean.setPercentChange(summ._pctChg);
		bean.setVolume(summ._acVol);
	}
}
