/*
 * Feed channel client that starts its connection once and subscribes a list of tickers. It
 * forwards image, BBO, quote and trade callbacks to the controller, keyed by the ticker carried in
 * each message. initializeSubsription must run before openAll, which reads the stored array. The
 * isRunning flag makes repeated startSubscription calls call Start only once.
 */
package ntp.optionsregional;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.OPBbo;
import QuoddFeed.msg.OPQuote;
import QuoddFeed.msg.OPTrade;
import QuoddFeed.util.UltraChan;

import java.util.Arrays;

import ntp.util.NTPConstants;

public class OptionsRegionalSubsManager extends UltraChan
{
	private static OptionsRegionalSubsManager instance = new OptionsRegionalSubsManager();
    private boolean isRunning = false;
    private String[] _tkrs;
    /**
     * Passed as the closure object with every subscription made by openAll.
     */
    private String OBJECT = "User-defined closure for Subscribe.java";
    
    private OptionsRegionalSubsManager() 
    {	
   		super(NTPConstants.IP, NTPConstants.PORT, "username", "password", false);
    }
           
	public static OptionsRegionalSubsManager getInstance() 
    {
        return instance;
    }
	
	public void initializeSubsription(final String[] tkrs, boolean bMsgLog, boolean bByteLog)
	{
		System.out.println("All Tickers are  :- "+Arrays.toString(tkrs));
		this._tkrs = tkrs;
	}
	
	public void startSubscription()
	{
		if(!isRunning)
		{			
			Start();
			isRunning = true;	
		}
	}
	
	public void openAll(boolean exchange)
	{
		for (int i = 0; i < _tkrs.length; i++) 
		{
			// An entry equal to "ALL_LEVEL2" subscribes to all level-2 streams rather than to a
			// ticker. Every other entry is subscribed by name.
			if(_tkrs[i].equals("ALL_LEVEL2"))
			{
				SubscribeAllLvl2(OBJECT);
			}
			else
			{
				Subscribe(_tkrs[i], OBJECT);
			}			
		}
	}
	
	/**
	 * Subscribes with an integer closure, unlike openAll, which passes OBJECT.
	 */
	public void subscribe(String ticker, int idx)
	{
		Subscribe(ticker, idx);
	}
		
  	public void OnImage(String StreamName, Image img)
 	{
 		// The ticker comes from the message itself and not from StreamName.
 		String ticker = img.tkr();
		OptionsRegionalController.getInstance().onUpdateImage(ticker, img);
 	}
	
	public void OnUpdate(String StreamName, OPBbo bbo)
    {
    	String tkr = bbo.tkr();   
    	OptionsRegionalController.getInstance().OnUpdate(tkr, bbo);
    }
	
	public void OnUpdate(String StreamName, OPQuote quote)
    {
    	String tkr = quote.tkr();   
    	OptionsRegionalController.getInstance().OnUpdate(tkr, quote);
    } 

    
    public void OnUpdate(String StreamName, OPTrade trd) 
    {
      	String tkr = trd.tkr();     	
      	OptionsRegionalController.getInstance().onUpdateTrade(tkr, trd);
    }

}
