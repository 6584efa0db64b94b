package ntp.tsqdb.feeder;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;

import com.rentaro.messagequeue.MessageQueue;
import ntp.tsqdb.bean.TSQBean;
import ntp.tsqdb.feeder.streamer.TSQFeedBeanUpdater;
import ntp.util.logger.LogHandler;
import ntp.util.logger.LogManager;

/**
 * This Class is responsible for extracting useful data<br>
 * It users TSQFeedBeanUpdater class to get the update bean object from UC Quote Objects<br> 
 *
 */
public class TSQFeedParser {
	
	private TSQFeedBeanUpdater qtUpdater = new TSQFeedBeanUpdater();
	
	private MessageQueue messageQueue=null;

	private int channelId = 0;

	/**
	 * This limit is ten nines. A bean whose ask or bid size exceeds it is written to the
	 * SKIP_RECORDS log instead of being queued.
	 */
	private static final long MAX_SIZE = 9999999999L;
	
	private LogHandler logger = LogManager.getLogger("SKIP_RECORDS");
	
	public TSQFeedParser(int channelId){
		this.channelId = channelId;
	}

	public MessageQueue getMessageQueue(){
		return messageQueue;
	}
	public void setMessageQueue(MessageQueue messageQueue){
		this.messageQueue = messageQueue;
	}
	/**
	 *
	 * This method populates a bean from the trade and queues it
	 * @param tkr
	 * @param trade
	 */
	public void onUpdateTrade(String tkr, EQTrade trade){
		// A new bean is built for every message, so a queued bean is never changed by a later
		// update.
		TSQBean tsqBean = new TSQBean();
		qtUpdater.updateTrade(tsqBean,trade,tkr);
		if(validateSize(tsqBean)){
			messageQueue.add(tsqBean);
		}else{
			logger.logError("TRADE {}",tsqBean.toString());
		}
	}
	/**
	 * This method retrieves Quote object and populates respective bean
	 * @param tkr
	 * @param ol
	 */
	public void OnUpdate(String tkr, EQQuote ol) {
		TSQBean tsqBean = new TSQBean();
		qtUpdater.updateQuote(tsqBean,ol,tkr);
		if(validateSize(tsqBean)){
			messageQueue.add(tsqBean);
		}else{
			logger.logError("Quote {}",tsqBean.toString());
		}
	}

	
	public void OnUpdate(String tkr, EQBboMM ol) {
		TSQBean tsqBean = new TSQBean();
		qtUpdater.updateTSQEqBboMM(tsqBean,ol,tkr);
		if(validateSize(tsqBean)){
			messageQueue.add(tsqBean);
		}else{
			logger.logError("eBboMm {}",tsqBean.toString());
		}
	}
	public void OnUpdate(String tkr, EQBbo ol) {
		TSQBean tsqBean = new TSQBean();
		qtUpdater.updateTSQBBO(tsqBean,ol,tkr);
		if(validateSize(tsqBean)){
			messageQueue.add(tsqBean);
		}else{
			logger.logError("EQBbo {}",tsqBean.toString());
		}
	}
	/**
	 * Image type QuoddMessages are currently ignored
	 * @param tkr
	 * @param image
	 */
	public void onUpdateImage(String tkr, Image image){
	}
	
	private boolean validateSize(TSQBean tsqBean){
		// If a size getter throws, the exception is swallowed and the bean is treated as valid.
		try{
			if( tsqBean.getAskSize() > MAX_SIZE ||
					tsqBean.getBidSize() > MAX_SIZE)
				return false;
		 }catch(Exception exp){
			 
		 }
		return true;
	}
}
