/*
 * Turns regional equity feed callbacks into cached beans. Each handler fetches or creates the
 * ticker's QTMessageBean in EquityRegionalQTMessageQueue's subscription map and applies the trade,
 * quote or image through one shared updater. It then stores the bean in EquityRegionalMemoryDB's
 * bundle and adds it to the message queue keyed by ticker. Null or empty tickers are skipped. Any
 * exception is caught and only its message printed, so a bad update never propagates to the
 * caller.
 */
package ntp.equityregional;

import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;

import com.vallatro.bean.QTMessageBean;

import ntp.equityregional.cache.EquityRegionalMemoryDB;
import ntp.equityregional.streamer.EquityRegionalQTMessageBeanUpdater;
import ntp.equityregional.streamer.EquityRegionalQTMessageQueue;

public class EquityRegionalController {
	   
	   private static EquityRegionalController instance=new EquityRegionalController();
	   
	   private EquityRegionalQTMessageBeanUpdater qtUpdater = new EquityRegionalQTMessageBeanUpdater();
	   private EquityRegionalController(){}
	   
	   public static EquityRegionalController getInstance()
	   {
	 	return instance;
	   }
		
	   public void onUpdateTrade(String tkr,EQTrade trade)
	   {
			if(tkr!=null && tkr.length()>=1)
			{
				try
				{
					final QTMessageBean qtMessageBean=getQTMessageBean(tkr);
					qtUpdater.updateTrade(qtMessageBean, trade, tkr);
					updateSnapCache(qtMessageBean);
					EquityRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
				}
				catch(Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
	   
	   
	 public void OnUpdate(String tkr,EQQuote quote)
	 {
		 if(tkr!=null && tkr.length()>=1)
		 {
			 try
			 {
				 final QTMessageBean qtMessageBean=getQTMessageBean(tkr);
				 qtUpdater.updateQuote(qtMessageBean,quote,tkr);
				 updateSnapCache(qtMessageBean);
				 EquityRegionalQTMessageQueue.getInstance().getmQueue().add(tkr,qtMessageBean);
			 }
			 catch(Exception e)
			 {
				 System.out.println(e.getMessage());
			 }
		  }
		}
	 
	 public void onUpdateImage(String tkr,Image image)
		{
			if(tkr!=null && tkr.length()>=1)
			{
				try
				{
					final QTMessageBean qtMessageBean=getQTMessageBean(tkr);
					qtUpdater.updateImage(qtMessageBean, image, tkr);
					updateSnapCache(qtMessageBean);
					EquityRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
				}
				catch(Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
			else
			{
			  // Only the image handler logs a rejected ticker; the trade and quote handlers skip
			  // it silently.
			  System.out.println("Null Image!!!! DISCARDING");
			}
		}
	 
	 public QTMessageBean getQTMessageBean(String ticker)
	 {
	       // The first time a ticker is seen, an empty bean is created and registered. Ticker and
	       // system ticker are both reset to the lookup key on every call.
	       QTMessageBean qtMessageBean=EquityRegionalQTMessageQueue.getInstance().getSubsData().get(ticker);
	       if(qtMessageBean==null)
	       {
	    	  qtMessageBean=new QTMessageBean();
	    	  EquityRegionalQTMessageQueue.getInstance().getSubsData().put(ticker,qtMessageBean);
	       }
	       qtMessageBean.setTicker(ticker);
	       qtMessageBean.setSystemTicker(ticker);
	       
	       return qtMessageBean;
	 }
	 
	 private void updateSnapCache(QTMessageBean bean)
		{
			
			EquityRegionalMemoryDB.getInstance().getEquityRegBundle().addEquityRegionalQuote(bean);
		}
}
