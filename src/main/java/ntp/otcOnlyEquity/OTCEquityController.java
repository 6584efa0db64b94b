/*
 * Turns equity feed callbacks into QTCPDMessageBeans and adds them to the shared
 * EquityQTMessageQueue. Each handler drops a null ticker and, in every handler except
 * onUpdateImage, applies the exchange filter. It then builds a new bean and has
 * OTCEquityQTMessageBeanUpdater fill it. The queue entry is keyed by the ticker the bean holds
 * afterwards, not by the one passed in. Exceptions are printed and the message is skipped.
 */
package ntp.otcOnlyEquity;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.EQTradeSts;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.sql.Timestamp;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.equity.streamer.EquityQTMessageQueue;
import ntp.otcOnlyEquity.streamer.OTCEquityQTMessageBeanUpdater;
import ntp.util.NTPUtility;

public class OTCEquityController
{
	private OTCEquityQTMessageBeanUpdater qtUpdater = new OTCEquityQTMessageBeanUpdater();
	/**
	 * Fixed at construction from NTPUtility; when it is false, every message passes the exchange
	 * filter.
	 */
	private boolean isNasdaqbasic = false;
    private String[] exchgFilter;

	public OTCEquityController()
	{
		if(NTPUtility.isNasdaqbasicCPD())
			isNasdaqbasic = true;
		exchgFilter = NTPUtility.getExchangeFilter();
				
	}

	public void onUpdateTrade(String tkr, EQTrade trade)
	{
		if(tkr == null) {
			System.out.println("Ticker was null(Trade)!!");
			return;
		}
		if(!isValidExchangeMessage(trade)) {
			System.out.println(new Timestamp(System.currentTimeMillis())+" IGNORE: invalid protocol ID "+trade.protocol()+" tkr: "+tkr);
			return;
		}
			
		
		try
		{
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			qtUpdater.updateTrade(qtCPDMessageBean, trade ,tkr);
			 // The bean's ticker after the update replaces the argument; when it is null, the
			 // message is dropped without being queued.
			 tkr = qtCPDMessageBean.getTicker();
			 if(tkr == null) {
					return;
				}
			 EquityQTMessageQueue.getInstance().getmQueue().add(tkr, qtCPDMessageBean);
			System.out.println(new Timestamp(System.currentTimeMillis())+" Trade: "+tkr+" prot: "+qtCPDMessageBean.getExchangeId());
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onUpdateTradeSts(String ticker, EQTradeSts trdSts)
	{
		if(ticker == null) {
			System.out.println("Ticker was null(TradeSts)!!");
			return;
		}
		// Filtered trade status messages are dropped silently, while filtered trades are logged
		// with their protocol.
		if(!isValidExchangeMessage(trdSts)) {
			return;
		}
		
		try
		{
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			qtUpdater.updateTradeSts(qtCPDMessageBean, trdSts, ticker);
			ticker = qtCPDMessageBean.getTicker();
			if(ticker==null)
				return;
			EquityQTMessageQueue.getInstance().getmQueue().add(ticker, qtCPDMessageBean);
			System.out.println(new Timestamp(System.currentTimeMillis())+" Trade Sts: "+ticker+" prot: "+qtCPDMessageBean.getExchangeId());
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onUpdateBbo(String tkr, EQBbo bbo)
	{
		if(tkr == null) {
			System.out.println("Ticker was null(BBO)!!");
			return;
		}
		if(!isValidExchangeMessage(bbo))
			return;
		try
		{
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			qtUpdater.updateBbo(qtCPDMessageBean, bbo, tkr);
			tkr = qtCPDMessageBean.getTicker();
			if(tkr == null) {
				return;
			}
			EquityQTMessageQueue.getInstance().getmQueue().add(tkr, qtCPDMessageBean);
			System.out.println(new Timestamp(System.currentTimeMillis())+" Bbo: "+tkr+" prot: "+qtCPDMessageBean.getExchangeId());
					
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onUpdateQuote(String tkr, EQQuote quote)
	{
		// Unlike the other handlers, the null and filter checks sit inside the try, and a failure
		// also prints the ticker as it stood at that point.
		try {
			if(tkr == null) {
				System.out.println("Ticker was null(quote)!!");
				return;
			}
			if(!isValidExchangeMessage(quote))
				return;
			
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			qtUpdater.updateQuote(qtCPDMessageBean, quote, tkr);
			tkr = qtCPDMessageBean.getTicker();
			if(tkr == null)
			{
				return;
			}
			EquityQTMessageQueue.getInstance().getmQueue().add(tkr, qtCPDMessageBean);
			System.out.println(new Timestamp(System.currentTimeMillis())+" Quote: "+tkr+" prot: "+qtCPDMessageBean.getExchangeId());
		} catch(Exception e) {
			
			System.out.println("Ticker problematic: "+tkr);
			e.printStackTrace();
		}
	}

	public void onUpdateImage(String tkr, Image image)
	{
		if(tkr == null) {
			System.out.println("Ticker was null(image)!!");
			return;
		}
		
		try
		{
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			// Images skip isValidExchangeMessage, so messages from filtered protocols can still
			// reach the queue through this handler.
			qtUpdater.updateImage(qtCPDMessageBean, image, tkr);
			tkr = qtCPDMessageBean.getTicker();
			if(tkr == null) {
				return;
			}
			EquityQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rejects a message only when this is a Nasdaq basic CPD and the message's protocol appears in
	 * exchgFilter.
	 */
	private boolean isValidExchangeMessage(QuoddMsg msg) {
		if(isNasdaqbasic) {
			int protocol = msg.protocol();
			if(isProtocolExcluded(exchgFilter, protocol)) {	return false; }
			return true;
		} else
			return true;
	}
	
	private boolean isProtocolExcluded(String[] exchgFilter, int protocol) {
		for(int i=0; i<exchgFilter.length; i++)	{
			// Compares the protocol's decimal string exactly, so protocol 14 matches an entry 14
			// but not 014 or one padded with spaces.
			if(exchgFilter[i].equals(protocol+"")) return true;
		}
		return false;
	}
}
