/*
 * Process-wide holder for one OptionsRegionalBundle, reached through a singleton created at class
 * load. The bundle sits in a static field. A call to setOptionBundle therefore swaps it for every
 * caller, and getQTbean reads through whichever bundle is current at that moment.
 */
package ntp.optionsregional.cache;

import com.vallatro.bean.QTMessageBean;
import com.rentaro.common.DefaultObject;

public final class OptionsRegionalMemoryDB extends DefaultObject
{
	private static volatile OptionsRegionalMemoryDB optionDB = new OptionsRegionalMemoryDB();
	// No initializer here: the constructor above already assigns it during class initialization
	private static OptionsRegionalBundle optionbundle;

	public static boolean initDone = false;
	
	private OptionsRegionalMemoryDB() 
	{
		try 
		{
			optionbundle = new OptionsRegionalBundle();
		}
		catch (Exception ex) 
		{
		}
	}
	
	public void setOptionBundle(OptionsRegionalBundle optionbundle)
	{		
		OptionsRegionalMemoryDB.optionbundle = optionbundle;
	}
	
	public OptionsRegionalBundle getOptionBundle()
	{		
		return optionbundle;
	}
	
	public static synchronized OptionsRegionalMemoryDB getInstance() 
	{
		return optionDB;		
	}
	
	/**
	 * Returns null when the current bundle holds no bean for the ticker.
	 */
	public QTMessageBean getQTbean(String ticker) 
	{
		return optionbundle.getOptionRegionalQuote(ticker);
	}
}
