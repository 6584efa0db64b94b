/*
 * Receives feed callbacks for trades, trade status, best bid/offer, quotes and images, fills a new
 * QTCPDMessageBean for each through the shared updater, and adds the bean to the singleton queue
 * keyed by the bean's ticker. Every handler first drops a null ticker, and all but the image
 * handler also drop messages whose protocol is filtered in Nasdaq Basic mode. Once the updater
 * accepts a message, the ticker it stored in the bean must pass the pink-only setting before
 * queueing. Exceptions are printed and swallowed, so none reaches the caller.
 */
package ntp.equity;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.EQTradeSts;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import java.sql.Timestamp;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.equity.helper.NTPTickerValidator;
import ntp.equity.streamer.EquityQTMessageBeanUpdater;
import ntp.equity.streamer.EquityQTMessageQueue;
import ntp.util.CPDProperty;
import ntp.util.NTPUtility;

public class EquityController {

	/**
	 * EquityQTMessageBeanUpdater
	 */
	private EquityQTMessageBeanUpdater qtUpdater = new EquityQTMessageBeanUpdater();

	/**
	 * NTPTickerValidator
	 */
	private NTPTickerValidator validator = new NTPTickerValidator();
	
	/**
	 * Set once in the constructor; while false, isValidExchangeMessage accepts every protocol and
	 * exchgFilter is never read.
	 */
	private boolean isNasdaqbasic = false;

	/**
	 * Protocol numbers as strings; a message is excluded when its protocol's decimal text equals
	 * an entry exactly.
	 */
	private String[] exchgFilter;
	
	/**
	 * 0 accepts all tickers, 1 drops tickers ending in .PK, and 2 keeps only those; the
	 * constructor turns any other value into 0.
	 */
	private int pinkOnlyStatus = 0;

	/**
	 * Default Constructor 
	 */
	public EquityController() {
		if (NTPUtility.isNasdaqbasicCPD()){
			this.isNasdaqbasic = true;
		}	
		try {
			String pinkStatus = CPDProperty.getInstance().getProperty("PINK_ONLY_STATUS");
			// A missing property leaves 0, a non-numeric value throws and the catch sets 0, and a
			// number such as 3 fails the range check and becomes 0.
			if (pinkStatus != null) {
				pinkOnlyStatus = Integer.parseInt(pinkStatus);
				if ((pinkOnlyStatus != 0) && (pinkOnlyStatus != 1) && 	(pinkOnlyStatus != 2)) {
					pinkOnlyStatus = 0;
				}
			}
		} catch (Exception ex) {
			pinkOnlyStatus = 0;
		}
		exchgFilter = NTPUtility.getExchangeFilter();
	}	

	/**
	 * validateStreamMessage: validate the streamMessage before processed
	 *
	 * @return false if the streamMessage must be ignored else true
	 */
	private boolean validateStreamMessage(String tkr){
		// Example: with pinkOnlyStatus 1, "ABC.PK" returns false and "ABC" returns true; with 2
		// the results swap; with 0 both pass.
		if(tkr == null){
			return false;
		}
		// if the PINK_ONLY_STATUS = 1 --> consider only none pink
		if (tkr.endsWith(".PK") && pinkOnlyStatus == 1){
			return false;
		}
		// if the PINK_ONLY_STATUS = 2 --> consider only pink
		if (!tkr.endsWith(".PK") && pinkOnlyStatus == 2){
			return false;
		}
		return true;
	}	

	/**
	 * Update function for Trade type update.
	 * 
	 * @param trade
	 *            from MMSelector callback method.
	 */
	public void onUpdateTrade(String tkr, EQTrade trade) {

		if (tkr == null) {
			System.out.println("Ticker was null(Trade)!!");
			return;
		}
		// Only this handler logs a protocol drop, with a timestamp; the other handlers return
		// silently.
		if (!isValidExchangeMessage(trade)) {
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			System.out.println(ts + " IGNORE: invalid protocol ID " + trade.protocol() + " tkr: " + tkr);
			return;
		}
		try {
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			if (qtUpdater.updateTrade(qtCPDMessageBean, trade, tkr)) {
				// The pink check and the queue key use the ticker the updater stored in the bean,
				// not the argument; a false return from the updater queues nothing.
				tkr = qtCPDMessageBean.getTicker();
				if(validateStreamMessage(tkr)){
					EquityQTMessageQueue.getInstance().getmQueue().add(tkr,qtCPDMessageBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update function for TradeSts type update.
	 * 
	 * @param trdSts
	 *            trade status message.
	 */
	public void onUpdateTradeSts(String ticker, EQTradeSts trdSts) {
		if (ticker == null) {
			System.out.println("Ticker was null(TradeSts)!!");
			return;
		}
		if (!isValidExchangeMessage(trdSts)) {
			return;
		}
		try {
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			if (qtUpdater.updateTradeSts(qtCPDMessageBean, trdSts, ticker)) {
				ticker = qtCPDMessageBean.getTicker();
				if(validateStreamMessage(ticker)){
					EquityQTMessageQueue.getInstance().getmQueue().add(ticker,qtCPDMessageBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update function for BBO type update.
	 * 
	 * @param bbo
	 *            BBO message from TOPSelector.
	 */
	public void onUpdateBbo(String tkr, EQBbo bbo) {

		if (tkr == null) {
			System.out.println("Ticker was null(BBO)!!");
			return;
		}
		if (!isValidExchangeMessage(bbo)) {
			return;
		}
		try {
			// The argument serves only the null check; the updater receives the message's own
			// ticker.
			tkr = bbo.tkr();
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			if (qtUpdater.updateBbo(qtCPDMessageBean, bbo, tkr)) {
				tkr = qtCPDMessageBean.getTicker();
				if(validateStreamMessage(tkr)){
					EquityQTMessageQueue.getInstance().getmQueue().add(tkr,qtCPDMessageBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update function for BBOMM type update.
	 * 
	 * @param bbo
	 *            Multi MMID BBO from TOPSelector.
	 */
	public void onUpdateBbo(String tkr, EQBboMM bbo) {
		// Same flow as the EQBbo overload; EquitySubscriptionChannel calls it only for protocol 14
		// messages.
		if (tkr == null) {
			System.out.println("Ticker was null(EQBBOMM)!!");
			return;
		}
		if (!isValidExchangeMessage(bbo)) {
			return;
		}
		try {
			tkr = bbo.tkr();
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			if (qtUpdater.updateBbo(qtCPDMessageBean, bbo, tkr)) {
				tkr = qtCPDMessageBean.getTicker();
				if(validateStreamMessage(tkr)){
					EquityQTMessageQueue.getInstance().getmQueue().add(tkr, qtCPDMessageBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update function for Quote type update.
	 * 
	 * @param quote
	 *            from MMSelector callback method.
	 */
	public void onUpdateQuote(String tkr, EQQuote quote) {
		// Here the null and protocol checks sit inside the try, and the catch prints the original
		// ticker before the stack trace.
		try {
			if (tkr == null) {
				System.out.println("Ticker was null(quote)!!");
				return;
			}
			if (!isValidExchangeMessage(quote)) {
				return;
			}

				// Only quotes pass the ticker through the validator's formatTicker, tagged
				// "Quote1", before the updater sees it.
				String ticker = this.validator.formatTicker(tkr, "Quote1", quote);
				QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
				if (qtUpdater.updateQuote(qtCPDMessageBean, quote, ticker)) {
					tkr = qtCPDMessageBean.getTicker();
					if(validateStreamMessage(tkr)){
						EquityQTMessageQueue.getInstance().getmQueue().add(tkr,qtCPDMessageBean);
					} 
				} 	
		
			
		} catch (Exception e) {
			System.out.println("Ticker problematic: " + tkr);
			e.printStackTrace();
		}
	}

	/**
	 * onUpdateImage: This method handles image message
	 *
	 * @param tkr
	 * @param image
	 */
	public void onUpdateImage(String tkr, Image image) {
		if (tkr == null) {
			System.out.println("Ticker was null(image)!!");
			return;
		}
		try {
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			
			// Images bypass the protocol filter; an accepted image that passes the pink check is
			// logged, queued and also recorded through addImageTicker.
			if (qtUpdater.updateImage(qtCPDMessageBean, image, tkr)) {
				if(validateStreamMessage(qtCPDMessageBean.getTicker())){
					// get the current timestamp
					Timestamp ts = new Timestamp(System.currentTimeMillis());
					System.out.println(ts + " IMAGE: " + qtCPDMessageBean.getTicker() + ": " + qtCPDMessageBean.getLastPrice() + ", "
							+ qtCPDMessageBean.getAskPrice() + ", " + qtCPDMessageBean.getBidPrice() + ", "
							+ qtCPDMessageBean.getExchangeCode() + " Date: " + qtCPDMessageBean.getTradeDate() + " time: "
							+ qtCPDMessageBean.getLastTradeTime() + " prot: " + qtCPDMessageBean.getExchangeId());						
					
					System.out.println(new Timestamp(System.currentTimeMillis()) + " IMAGE: Adding bean in queue for " + qtCPDMessageBean.getTicker());
					EquityQTMessageQueue.getInstance().getmQueue().add(qtCPDMessageBean.getTicker(), qtCPDMessageBean);

					//Add in the ticker list as well
					qtUpdater.addImageTicker(qtCPDMessageBean.getTicker());
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: in Nasdaq Basic mode with filter {"3","9"}, protocol 9 returns false and protocol 4
	 * returns true; outside that mode every message passes.
	 */
	private boolean isValidExchangeMessage(QuoddMsg msg){
		if (isNasdaqbasic) {
			int protocol = msg.protocol();
			if (isProtocolExcluded(exchgFilter, protocol)) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	private boolean isProtocolExcluded(String[] exchgFilter, int protocol) 
	{
		// Linear scan that returns on the first match, so duplicate entries change nothing and an
		// empty filter excludes nothing.
		for (int i=0; i < exchgFilter.length; i++)
		{
			if (exchgFilter[i].equals(protocol + ""))
			{
				return true;
			}
		}
		return false;
	}
}
