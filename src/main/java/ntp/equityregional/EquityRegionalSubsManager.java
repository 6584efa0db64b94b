/*
 * Single feed channel built on UltraChan, using the host and port from NTPConstants. Tickers
 * stored by initializeSubsription are subscribed in bulk by openAll, or one at a time by subscribe
 * after a character check. The image, quote and trade callbacks pass the ticker taken from each
 * message to EquityRegionalController, and BBO updates are dropped.
 */
package ntp.equityregional;

import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;

import ntp.equity.helper.NTPTickerValidator;
import ntp.util.NTPConstants;

public class EquityRegionalSubsManager extends UltraChan{

    private static EquityRegionalSubsManager instance = new EquityRegionalSubsManager();
    /**
     * Makes repeated startSubscription calls invoke Start only once.
     */
    private boolean isRunning = false;
    private  String _tkrs[];
    private String OBJECT = "User-defined closure for Subscribe.java";

    private EquityRegionalSubsManager(){
        super(NTPConstants.IP, NTPConstants.PORT,
                "username", "password", false);
    }

    public static EquityRegionalSubsManager getInstance(){
        return instance;
    }

    public void initializeSubsription(String tkrs[],boolean bMsgLog,boolean bByteLog){
    	_tkrs = tkrs;
    }

    public void startSubscription(){
        if(!isRunning) {
            Start();
            isRunning = true;
        }
    }

    public void openAll(boolean bRealTimeOnly){
        // Throws NullPointerException unless initializeSubsription has already stored an array. An
        // entry equal to "ALL_LEVEL2" calls SubscribeAllLvl2 instead of subscribing a ticker by
        // that name.
        for(int i=0; i<_tkrs.length; i++){
            if (_tkrs[i].equals("ALL_LEVEL2"))
                SubscribeAllLvl2(OBJECT);
            else
                Subscribe(_tkrs[i], OBJECT);
        }
    }

	public boolean subscribe(final String ticker, final int category) {

			// Tickers that fail validationSucceeded are dropped: false.
			if( NTPTickerValidator.validationSucceeded(ticker))
			{
			  Subscribe(ticker,category);
			  return true;
			}
			return false;
	}

    //Overriding methods related to the direct subscription model.
    @Override
    public void OnImage(String StreamName, Image img) {
        // The ticker comes from the image itself, not from StreamName.
        String ticker = img.tkr();
        System.out.println("Got image for " + ticker);

        EquityRegionalController.getInstance().onUpdateImage(ticker, img);
    }

    public void OnUpdate(String StreamName,EQQuote quote)
    {
	   String ticker=quote.tkr();
	   EquityRegionalController.getInstance().OnUpdate(ticker, quote);
    }

    public void OnUpdate(String StreamName, EQBbo q)
    {
        // BBO updates are ignored
    }

    public void OnUpdate(String StreamName,EQTrade trd)
    {
      String ticker=trd.tkr();
      EquityRegionalController.getInstance().onUpdateTrade(ticker, trd);
    }
}
