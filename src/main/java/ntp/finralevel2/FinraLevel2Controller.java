package ntp.finralevel2;

import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQQuoteMM;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;

import com.vallatro.bean.TSQBean;
import com.rentaro.messagequeue.MessageQueue;

import ntp.finralevel2.streamer.FinraLevel2BeanUpdator;

/**
 * Turns feed quotes and trades into TSQBeans and adds them to the queue given to the constructor.
 */
public class FinraLevel2Controller {

	private FinraLevel2BeanUpdator qtUpdater;
	/**
	 * This default is always replaced by the constructor argument.
	 */
	private MessageQueue queue = new MessageQueue();

	public FinraLevel2Controller(MessageQueue queue) 
	{
		this.queue = queue;
		qtUpdater = new FinraLevel2BeanUpdator();
	}
	
	public void onUpdateMMQuote(EQQuoteMM eqQuoteMM)
	{
		try
		{
			if (!isValidMessage(eqQuoteMM))
			{
				return;
			}
			
			String marketMakerQuote = eqQuoteMM.tkr();
			
			if (marketMakerQuote == null)
			{
				System.out.println("Ticker is null (in update eqQuoteMM )");
				return;
			}
			// mmid is the part of the ticker after the last slash;
			// if it is two characters or shorter, the market center of the message is used
			String[] marketmakerArray = getMarketMakerQuote (marketMakerQuote,eqQuoteMM);
			String ticker  = "";
			String mmid = "";
			
			if (marketmakerArray != null)
			{
				ticker = marketmakerArray[0];
				mmid = marketmakerArray[marketmakerArray.length - 1];
				
				if (shouldIgnoreMMID(mmid))
				{
					return;
				}
			}
			else
			{
				if (marketmakerArray != null && marketmakerArray.length > 4)
				{
					System.out.println("MMID over-size: " + mmid);
				}
				else
				{
					System.out.println("Invalid record!! Market maker array = " + marketmakerArray + " ticker: " +ticker + " mmid: " + mmid);
				}
				 // A null array means the ticker could not be split. The message is dropped.
				 return; 
			}

			
			// Example: "/ABCD" splits to an empty ticker and is dropped.
			if (ticker.length() > 0 && mmid.length() > 0 && mmid.length() <5)
			{
				TSQBean tsqBean = new TSQBean();
				qtUpdater.updateMMQuote (tsqBean,eqQuoteMM,mmid,ticker);
				queue.add(tsqBean);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void onUpdateQuote(EQQuote eqQuote) 
	{
		try
		{
			if (!isValidMessage(eqQuote))
			{
				return;
			}
			
			String marketMakerQuote = eqQuote.tkr();
			
			if (marketMakerQuote == null)
			{
				System.out.println("Ticker is null (in update Quote )");
				return;
			}
			// A ticker with no slash throws here. The catch below prints it, and the quote is
			// dropped.
			if (marketMakerQuote.split("/")[1].length() >1)
			{
				System.out.print("");
			}
			// mmid is the part of the ticker after the last slash;
			// if it is two characters or shorter, the market center of the message is used
			String[] marketmakerArray = getMarketMakerQuote (marketMakerQuote,eqQuote);
			String ticker  = "";
			String mmid = "";

			if (marketmakerArray != null)
			{
			
				 ticker = marketmakerArray[0];
				 mmid = marketmakerArray[marketmakerArray.length - 1];
			
				 if (shouldIgnoreMMID(mmid))
				 {
					 return;
				 }
			}
			else
			{
				if (marketmakerArray != null && marketmakerArray.length > 4)
				{
					System.out.println("MMID over-size: " + mmid);
				}
				else
				{
					System.out.println("Invalid record!! Market maker array = " + marketmakerArray + " ticker: " +ticker + " mmid: " + mmid);
				}
				 return; 
			}
			
			if (ticker.length() > 0 && mmid.length() > 0 && mmid.length() <5)
			{
				TSQBean tsqBean = new TSQBean();
				qtUpdater.updateQuote (tsqBean,eqQuote,mmid,ticker);
				queue.add(tsqBean);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		
	}
	
	/**
	 * Image messages produce no bean.
	 */
	public void onUpdateImage(Image image) 
	{
		
	}

	
	/**
	 * Returns the split ticker, with its last part replaced by the message's market center when that
	 * part has at most 2 characters. Example: "IBM/NITE" gives {"IBM","NITE"}, "IBM/Q" gives
	 * {"IBM", market center} and "IBM/QX/Q" {"IBM","QX", market center}. With no slash there is no
	 * part after the ticker, so this returns null.
	 */
	private String[] getMarketMakerQuote(String marketMakerQuote,QuoddMsg msg)
	{
		try
		{
			String mmid = "";
		
			if (marketMakerQuote == null) return null;
			
			String[] mmArray = marketMakerQuote.split("/");
			if (mmArray != null && mmArray.length > 1)
			{
				mmid = mmArray[mmArray.length - 1];
			}
			
			// A message of any other type keeps the short part.
			if (mmid.length() <=2)
			{
				if (msg instanceof Image)
				 {
					 Image image = (Image)msg;
					 
					 // A null market center makes shouldIgnoreMMID drop the message.
					 mmid = image._priMktCtr;
					
				 }
				else if (msg instanceof EQTrade)
				{
					EQTrade trd = (EQTrade)msg;
					
					 mmid = trd._mktCtr;
				}
				else if (msg instanceof EQQuoteMM)
				{
					EQQuoteMM inMsg = (EQQuoteMM)msg;
					
					 mmid = inMsg._mktCtr;
				}
				else if (msg instanceof EQQuote)
				{
					EQQuote inMsg = (EQQuote)msg;
					
					mmid = inMsg._mktCtr;
				}
				
				mmArray[Math.max(1, mmArray.length - 1)] = mmid;
				 
				
			}
			return mmArray;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public void onUpdateTrade(EQTrade trd) 
	{
		try
		{
			boolean oddLot = trd.IsOddLot();
			String marketMakerQuote = trd.tkr();
			
			if (marketMakerQuote == null)
			{
				System.out.println("Ticker is null (in update Trade )");
				return;
			}

			// Odd-lot trades are dropped. Trades skip isValidMessage, which always accepts them.
			if (oddLot)
			{
				return;

			}
			// mmid is the part of the ticker after the last slash;
			// if it is two characters or shorter, the market center of the message is used
			String[] marketmakerArray = getMarketMakerQuote (marketMakerQuote,trd);
			String ticker  = "";
			String mmid = "";

			if (marketmakerArray != null)
			{
			
				 ticker = marketmakerArray[0];
				 mmid = marketmakerArray[marketmakerArray.length - 1];
				 if (shouldIgnoreMMID(mmid))
				 {
					 return;
				 }
			}
			else
			{
				if (marketmakerArray != null && marketmakerArray.length > 4)
				{
					System.out.println("MMID over-size: " + mmid);
				}
				else
				{
					System.out.println("Invalid record!! Market maker array = " + marketmakerArray + " ticker: " +ticker + " mmid: " + mmid);
				}
				 return; 
			}
			
			if (ticker.length() > 0 && mmid.length() > 0 && mmid.length() <5)
			{
				TSQBean tsqBean = new TSQBean();
				qtUpdater.updateTrade (tsqBean,trd,mmid,ticker);
				queue.add(tsqBean);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		
	}
	
	private boolean shouldIgnoreMMID(String mmid)
	{
		// Drops null, the three listed ids, and anything not 1 to 4 characters long.
		if (mmid == null || mmid.equals("XADF") || mmid.equals("FINR") || mmid.equals("XNAS")) return true;
		
		
		if (mmid.length() <1 || mmid.length() >4)
		{
			return true;
		}
		
		return false;
	}
	
	// Quotes with both bid and ask at zero are rejected; everything else passes
	private boolean isValidMessage(QuoddMsg msg)
	{
		try
		{
			if (msg instanceof Image || msg instanceof EQTrade)
			{
				return true;
			}
			else if (msg instanceof EQQuoteMM)
			{
				EQQuoteMM quoteMM = (EQQuoteMM)msg;
				if (quoteMM._ask == 0 && quoteMM._bid == 0) return false;
				
				return true;
			}
			else if (msg instanceof EQQuote)
			{
				EQQuote quote = (EQQuote)msg;
				if (quote._ask == 0 && quote._bid == 0) return false;
				
				return true;
			}
		}
		catch (Exception e)
		{
			// A failure while checking counts as valid.
			return true;
		}
		
		return true;
		
	}
}
