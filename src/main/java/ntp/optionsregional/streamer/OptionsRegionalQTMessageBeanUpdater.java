package ntp.optionsregional.streamer;

import QuoddFeed.msg.OPBbo;
import QuoddFeed.msg.OPQuote;
import QuoddFeed.msg.OPTrade;

import com.vallatro.bean.QTMessageBean;

import ntp.equityregional.util.EquityRegionalExchangesPopulator;
import ntp.futures.streamer.FuturesQTBeanUpdater;
import ntp.optionsregional.util.OptionsRegionalExchangesPopulator;
import ntp.util.DateTimeUtility;

/**
 * Copies each option message of a ticker into its bean. The image as the futures CPD's updater
 * takes it (ticker and system ticker included, or the snap cache drops the bean).
 */
public class OptionsRegionalQTMessageBeanUpdater extends FuturesQTBeanUpdater {

	private final EquityRegionalExchangesPopulator exchanges = OptionsRegionalExchangesPopulator.getDefaultInstance();

	public void updateTrade(QTMessageBean bean, OPTrade trade, String ticker) {
		bean.setLastPrice(trade._trdPrc);
		bean.setLastTradeVolume(trade._trdVol);
		bean.setVolume(trade._acVol);
		bean.setDayHigh(trade._high);
		bean.setDayLow(trade._low);
		bean.setChangePrice(trade._netChg);
		bean.setPercentChange(trade._pctChg);
		bean.setMarketCenter(exchanges.getExchangeCode(trade._trdMktCtr));
		DateTimeUtility.getDefaultInstance().processDate(bean, trade.MsgTimeMs());
	}

	/** The quote of one exchange: bid and ask both on its market centre. */
	public void updateQuote(QTMessageBean bean, OPQuote quote, String ticker) {
		updateQuote(bean, quote._bid, quote._bidSize, quote._mktCtr, quote._ask, quote._askSize, quote._mktCtr);
	}

	public void updateOPBBO(QTMessageBean bean, OPBbo bbo, String ticker) {
		updateQuote(bean, bbo._bid, bbo._bidSize, bbo._bidMktCtr, bbo._ask, bbo._askSize, bbo._askMktCtr);
	}

	private void updateQuote(QTMessageBean bean, double bid, long bidSize, String bidMktCtr, double ask, long askSize, String askMktCtr) {
		bean.setBidPrice(bid);
		bean.setBidSize(bidSize);
		bean.setBidExchangeCode(exchanges.getExchangeCode(bidMktCtr));
		bean.setAskPrice(ask);
		bean.setAskSize(askSize);
		bean.setAskExchangeCode(exchanges.getExchangeCode(askMktCtr));
	}
}
