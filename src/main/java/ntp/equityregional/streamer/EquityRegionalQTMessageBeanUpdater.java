package ntp.equityregional.streamer;

import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;

import com.vallatro.bean.QTMessageBean;

import ntp.equityregional.util.EquityRegionalExchangesPopulator;
import ntp.futures.streamer.FuturesQTBeanUpdater;
import ntp.util.DateTimeUtility;

/**
 * Copies each regional message of a ticker into its bean. The image as the futures CPD's updater
 * takes it (ticker and system ticker included, or the snap cache drops the bean).
 */
public class EquityRegionalQTMessageBeanUpdater extends FuturesQTBeanUpdater {

	private final EquityRegionalExchangesPopulator exchanges = EquityRegionalExchangesPopulator.getDefaultInstance();

	/** A trade that is not eligible changes only the volume. */
	public void updateTrade(QTMessageBean bean, EQTrade trade, String ticker) {
		bean.setVolume(trade._acVol);
		if (!trade.IsEligible())
			return;
		bean.setLastPrice(trade._trdPrc);
		bean.setLastTradeVolume(trade._trdVol);
		bean.setDayHigh(trade._high);
		bean.setDayLow(trade._low);
		bean.setOpenPrice(trade._openPrc);
		bean.setChangePrice(trade._netChg);
		bean.setPercentChange(trade._pctChg);
		bean.setVWAP(trade.vwap(4) + "");
		bean.setMarketCenter(exchanges.getExchangeCode(trade._mktCtr));
		DateTimeUtility.getDefaultInstance().processDate(bean, trade.MsgTimeMs());
	}

	/** The quote of one exchange: bid and ask both on its market centre. */
	public void updateQuote(QTMessageBean bean, EQQuote quote, String ticker) {
		String exchange = exchanges.getExchangeCode(quote._mktCtr);
		bean.setBidPrice(quote._bid);
		bean.setBidSize(quote._bidSize);
		bean.setBidExchangeCode(exchange);
		bean.setAskPrice(quote._ask);
		bean.setAskSize(quote._askSize);
		bean.setAskExchangeCode(exchange);
	}
}
