/*
 * Singleton that turns feed messages into queued, compressed beans. Each handler takes a trade,
 * quote, BBO or market-maker BBO and builds a new TSQBean through one shared TSQBeanUpdater. The
 * bean is deflated to bytes and wrapped in a TSQDistributorBean keyed by the bean's ticker. That
 * wrapper is then appended to the TSQMessageQueue queue. Quotes and market-maker BBOs pass
 * isValidMessage first, and image messages produce nothing.
 */
package ntp.tsq;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import com.vallatro.bean.TSQBean;

import ntp.equity.helper.NTPTickerValidator;
import ntp.tsq.bean.TSQDistributorBean;
import ntp.tsq.streamer.TSQBeanUpdater;
import ntp.tsq.streamer.TSQMessageQueue;
import ntp.tsq.util.TSQBeanDeflator;

public class TSQController{

	/**
	 * Built when the class loads, so a single TSQBeanUpdater serves every handler.
	 */
	private static volatile TSQController instance = new TSQController();
	private TSQBeanUpdater qtUpdater = null;	
	
	private TSQController(){
		qtUpdater = new TSQBeanUpdater();
	}
	
	public static TSQController getInstance(){
		return instance;
	}
	
	public void onUpdateTrade(String tkr,EQTrade trade) {
		// The tkr argument is replaced by the trade's own ticker, so the null check and the filter
		// below test the trade's value.
		tkr = trade.tkr();
		if(tkr == null)return;

		// A ticker containing a slash, such as ABC/X, is dropped unless it is Canadian.
		if(!(NTPTickerValidator.isCanadianStock(tkr))){
			if(tkr.indexOf("/") != -1){
				return;
			}
		}
		TSQBean tsqBean = new TSQBean();
    	qtUpdater.updateTrade(tsqBean, trade,tkr);
    	//update the distributor bean	     
	    TSQDistributorBean distBean = new TSQDistributorBean();
	    distBean.setTicker(tsqBean.getTicker());
	    //Pass the assembled tsqbean
	    distBean.setBytes(TSQBeanDeflator.deflate(tsqBean));	    
	    TSQMessageQueue.getInstance().getmQueue().add(distBean);
	}

	public void OnUpdate(String tkr,EQQuote quote) {
		// A quote whose bid and ask are both zero is skipped.
		if(tkr == null || !isValidMessage(quote))return;
		TSQBean tsqBean = new TSQBean();
    	qtUpdater.updateQuote(tsqBean, quote,tkr);
    	//update the distributor bean	
	    TSQDistributorBean distBean = new TSQDistributorBean();
	    distBean.setTicker(tsqBean.getTicker());
	    //Pass the assembled tsqbean
	    distBean.setBytes(TSQBeanDeflator.deflate(tsqBean));
	    TSQMessageQueue.getInstance().getmQueue().add(distBean);	   
	}
	
	public void OnUpdate(String tkr,EQBbo bbo) 
	{
		// Unlike the quote paths, no zero bid/ask check is made here.
		if(tkr == null)return;
		TSQBean tsqBean = new TSQBean();
    	qtUpdater.updateTSQBBO(tsqBean, bbo,tkr);
    	//update the distributor bean	
	    TSQDistributorBean distBean = new TSQDistributorBean();
	    distBean.setTicker(tsqBean.getTicker());
	    //Pass the assembled tsqbean
	    distBean.setBytes(TSQBeanDeflator.deflate(tsqBean));
	    TSQMessageQueue.getInstance().getmQueue().add(distBean);	   
	}
	
	/**
	 * Empty body, so image messages are never queued.
	 */
	public void onUpdateImage(String tkr,Image image){
	    
	}

	/**
	 * Returns false only when both ask and bid are zero, so a one-sided quote passes. Any other
	 * message type, and any exception, count as valid.
	 */
	private boolean isValidMessage(QuoddMsg msg) {
		try {
			if (msg instanceof EQQuote) {
				EQQuote quote = (EQQuote) msg;
				if (quote._ask == 0 && quote._bid == 0)
					return false;
				else
					return true;
			} else if (msg instanceof EQBboMM) {
				EQBboMM quoteMM = (EQBboMM) msg;
				if (quoteMM._ask == 0 && quoteMM._bid == 0)
					return false;
				else
					return true;
			} else {
				return true;
			}
		} catch (Exception ex) {
			return true;
		}
	}

	/**
	 * Filtered like quotes, then filled through the same updateTSQBBO call as the plain BBO
	 * handler.
	 */
	public void onUpdateQuote(String tkr, EQBboMM bbo) {
		if (tkr == null || !isValidMessage(bbo))
			return;
		TSQBean tsqBean = new TSQBean();
		qtUpdater.updateTSQBBO(tsqBean, bbo,tkr);
		//update the distributor bean	
		TSQDistributorBean distBean = new TSQDistributorBean();
		distBean.setTicker(tsqBean.getTicker());
		//Pass the assembled tsqbean
		distBean.setBytes(TSQBeanDeflator.deflate(tsqBean));
		TSQMessageQueue.getInstance().getmQueue().add(distBean);	
	}
}
