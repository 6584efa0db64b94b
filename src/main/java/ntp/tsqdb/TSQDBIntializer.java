/*
 * Holds one eagerly created instance and a static outbound MessageQueue that addBean appends to
 * and getOutQueue exposes. convertBean copies a com.vallatro bean field by field into the local
 * TSQBean type.
 */
package ntp.tsqdb;

import com.rentaro.messagequeue.MessageQueue;

import ntp.tsq.streamer.TSQBeanUpdater;
import ntp.tsqdb.bean.TSQBean;

public class TSQDBIntializer {

	private static TSQDBIntializer instance = new TSQDBIntializer();

	private TSQBeanUpdater qtUpdater = new TSQBeanUpdater();

	private TSQDBIntializer() {

	}

	private TSQDBIntializer getInstance() {
		return instance;
	}

	/**
	 * Static, so every caller of addBean and getOutQueue shares this single queue.
	 */
	private static MessageQueue outQueue = new MessageQueue();

	public static MessageQueue getOutQueue() {
		return outQueue;
	}

	public void addBean(TSQBean tsqBean) {
		outQueue.add(tsqBean);
	}

	/**
	 * Fields not copied straight from the source are the child, which is set to a new empty bean,
	 * the exchange sequence and session ID, which are both fixed at 502, and the trade correction
	 * indicator, which is fixed at 0.
	 */
	private TSQBean convertBean(com.vallatro.bean.TSQBean tsqBean) {
		TSQBean newBean = new TSQBean();
		newBean.setAskMarketCenter(tsqBean.getAskMarketCenter());
		newBean.setAskPrice(tsqBean.getAskPrice());
		newBean.setAskSize(tsqBean.getAskSize());
		newBean.setBidMarketCenter(tsqBean.getBidMarketCenter());
		newBean.setBidPrice(tsqBean.getBidPrice());
		newBean.setBidSize(tsqBean.getBidSize());
		newBean.setComputedVwap(tsqBean.getComputedVwap());
		newBean.setChild(new TSQBean());
		newBean.setCreationDateTime(tsqBean.getCreationDateTime());
		newBean.setExchangeId(tsqBean.getExchangeId());
		newBean.setExchangeSequence(502);
		newBean.setExchangeSessionID(502);
		newBean.setFilteredTotalVolume(tsqBean.getFilteredTotalVolume());
		newBean.setMarketMakerId(tsqBean.getMarketMakerId());
		// The source's type is compared with the local class's TYPE_QUOTE constant. For example, a
		// source quote becomes TYPE_REGIONAL_QUOTE, while a trade type is copied unchanged.
		if (tsqBean.getMessageType() == TSQBean.TYPE_QUOTE) {
			newBean.setMessageType(TSQBean.TYPE_REGIONAL_QUOTE);
		} else {
			newBean.setMessageType(tsqBean.getMessageType());
		}
		newBean.setMsgSequence(tsqBean.getMsgSequence());
		newBean.setTicker(tsqBean.getTicker());
		newBean.setTotalVolume(tsqBean.getTotalVolume());
		newBean.setTradeCancelIndicator(tsqBean.getTradeCancelIndicator());
		newBean.setTradeCorrectionIndicator((short) 0);
		newBean.setTradeMarketCenter(tsqBean.getTradeMarketCenter());
		newBean.setTradePrice(tsqBean.getTradePrice());
		newBean.setTradeQuoteCondCode1(tsqBean.getTradeQuoteCondCode1());
		newBean.setTradeQuoteCondCode2(tsqBean.getTradeQuoteCondCode2());
		newBean.setTradeQuoteCondCode3(tsqBean.getTradeQuoteCondCode3());
		newBean.setTradeQuoteCondCode4(tsqBean.getTradeQuoteCondCode4());
		newBean.setTradeQuoteTime(tsqBean.getTradeQuoteTime());
		newBean.setTradeSequence(tsqBean.getTradeSequence());
		newBean.setTradeSize(tsqBean.getTradeSize());
		newBean.setUpdateDateTime(tsqBean.getUpdateDateTime());
		newBean.setVwap(tsqBean.getVwap());
		return newBean;
	}

	public static void main(String[] args) {

	}
}
