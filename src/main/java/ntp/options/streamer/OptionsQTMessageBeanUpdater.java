package ntp.options.streamer;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.OPBbo;
import QuoddFeed.msg.OPTrade;

import java.util.Map;

import ntp.bean.QTCPDMessageBean;
import ntp.options.OptionsDataParser;
import ntp.options.util.OptionsUtility;
import ntp.util.DateTimeUtility;

/**
 * Keeps the bean of each streamed option in OptionsQTMessageQueue's subscription data, under the
 * UC-formatted ticker that OptionsSnapManager.getSyncSnapData looks up, and queues it for the
 * topic after each message.
 */
public class OptionsQTMessageBeanUpdater {

	private final OptionsQTMessageQueue queue = OptionsQTMessageQueue.getInstance();

	public void updateImage(Image img) {
		QTCPDMessageBean bean = OptionsDataParser.parseImage(img);
		queue.getSubsData().put(OptionsUtility.getUCFormattedTicker(bean.getTicker()), bean);
		queue.getmQueue().add(bean.getTicker(), bean);
	}

	public void updateOPBBO(OPBbo bbo) {
		QTCPDMessageBean bean = bean(bbo.tkr());
		bean.setBidPrice(bbo._bid);
		bean.setBidSize(bbo._bidSize);
		bean.setAskPrice(bbo._ask);
		bean.setAskSize(bbo._askSize);
		bean.setBidExchangeCode(OptionsUtility.getEquityPlusExchangeCode(bbo._bidMktCtr));
		bean.setAskExchangeCode(OptionsUtility.getEquityPlusExchangeCode(bbo._askMktCtr));
		queue.getmQueue().add(bean.getTicker(), bean);
	}

	public void updateTrade(OPTrade trd) {
		QTCPDMessageBean bean = bean(trd.tkr());
		bean.setLastPrice(trd._trdPrc);
		bean.setLastTradeVolume(trd._trdVol);
		bean.setVolume(trd._acVol);
		bean.setDayHigh(trd._high);
		bean.setDayLow(trd._low);
		bean.setChangePrice(trd._netChg);
		bean.setPercentChange(trd._pctChg);
		bean.setMarketCenter(OptionsUtility.getEquityPlusExchangeCode(trd._trdMktCtr));
		DateTimeUtility.getDefaultInstance().processDate(bean, trd.MsgTimeMs());
		queue.getmQueue().add(bean.getTicker(), bean);
	}

	/** the ticker's bean, a new one named by its EQPlus ticker before its image has come */
	private QTCPDMessageBean bean(String tkr) {
		String ucTicker = OptionsUtility.getUCFormattedTicker(tkr);
		Map<String, QTCPDMessageBean> subsData = queue.getSubsData();
		QTCPDMessageBean bean = subsData.get(ucTicker);
		if (bean == null) {
			bean = new QTCPDMessageBean();
			bean.setTicker(OptionsUtility.getInstance().getEQPlusFormattedTicker(ucTicker));
			bean.setSystemTicker(bean.getTicker());
			subsData.put(ucTicker, bean);
		}
		return bean;
	}
}
