/*
 * Routes each streamed option message into a single QTMessageBean kept per ticker, then caches and
 * queues that bean. Every handler runs the same steps: fetch or create the bean, apply the message
 * through the shared updater, store the bean in the memory snapshot cache, then add it to the
 * outbound queue under the ticker. Beans live in the queue's subscription map. Later messages for
 * a ticker therefore change the same object rather than making new ones.
 */
package ntp.optionsregional;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.OPBbo;
import QuoddFeed.msg.OPQuote;
import QuoddFeed.msg.OPTrade;

import com.vallatro.bean.QTMessageBean;

import ntp.optionsregional.cache.OptionsRegionalMemoryDB;
import ntp.optionsregional.streamer.OptionsRegionalQTMessageBeanUpdater;
import ntp.optionsregional.streamer.OptionsRegionalQTMessageQueue;

public class OptionsRegionalController 
{
	/**
	 * Eager singleton built when the class loads. Its one updater serves all four handlers.
	 */
	private static OptionsRegionalController instance = new OptionsRegionalController();
	
	private 	OptionsRegionalQTMessageBeanUpdater qtUpdater;
    
    private OptionsRegionalController() 
    {
    	qtUpdater = new OptionsRegionalQTMessageBeanUpdater();
    }

    public static OptionsRegionalController getInstance() 
    {
        return instance;
    }    
    
    public void onUpdateTrade(String tkr, OPTrade trade) 
    {
    	System.out.println("Trade msg for OptionsRegional : " + trade.tkr());
    	
     	QTMessageBean qtMessageBean = getQTMessageBean(tkr);
     	qtUpdater.updateTrade(qtMessageBean, trade, tkr); 
		updateSnapCache(qtMessageBean);    
		// The queued object is the same bean that was just cached, so both places hold the latest
		// state for the ticker.
		OptionsRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);		
   }

    public void OnUpdate(String tkr, OPQuote quote) 
    {
    	QTMessageBean qtMessageBean = getQTMessageBean(tkr);
    	qtUpdater.updateQuote(qtMessageBean, quote, tkr);
		updateSnapCache(qtMessageBean);    
		OptionsRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);		
	}
    
    public void OnUpdate(String tkr, OPBbo bbo) 
    {
    	QTMessageBean qtMessageBean = getQTMessageBean(tkr);       	
     	qtUpdater.updateOPBBO(qtMessageBean, bbo, tkr);      	
     	updateSnapCache(qtMessageBean);		
		OptionsRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);		
    }
 
    public void onUpdateImage(String tkr, Image image) 
    {
    	System.out.println("OptionsRegional :: onUpdateImage - " + tkr);
    	
    	QTMessageBean qtMessageBean = getQTMessageBean(tkr);
        qtUpdater.updateImage(qtMessageBean, image, tkr);
        updateSnapCache(qtMessageBean);		
		OptionsRegionalQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
    }
   
    /**
     * On a miss, creates a bean and stores it in the subscription map, so the next call for the
     * ticker finds it.
     */
    public QTMessageBean getQTMessageBean(String ticker) 
    {
    	QTMessageBean qtMessageBean = OptionsRegionalQTMessageQueue.getInstance().getSubsData().get(ticker);
        if (qtMessageBean == null) {
        	qtMessageBean = new QTMessageBean();
        	OptionsRegionalQTMessageQueue.getInstance().getSubsData().put(ticker, qtMessageBean);
        }
        // Ticker and system ticker are set on every call. The bundle drops a bean when either
        // value is null, and the cache is keyed by the system ticker.
        qtMessageBean.setTicker(ticker);
        qtMessageBean.setSystemTicker(ticker);        
        return qtMessageBean;
    }   
    
    private void updateSnapCache(QTMessageBean bean) 
    {     	
     	OptionsRegionalMemoryDB.getInstance().getOptionBundle().addOptionRegionalQuote(bean);       
    }
}
