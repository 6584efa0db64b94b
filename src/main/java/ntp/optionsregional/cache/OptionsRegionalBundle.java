/*
 * Thread-safe snapshot cache that holds the latest QTMessageBean for each system ticker. An add
 * ignores a null bean or one whose ticker or system ticker is null. A later add for the same
 * system ticker replaces the earlier bean.
 */
package ntp.optionsregional.cache;

import com.vallatro.bean.QTMessageBean;
import com.rentaro.common.DefaultObject;

import java.util.concurrent.ConcurrentHashMap;

public final class OptionsRegionalBundle extends DefaultObject
{
	private ConcurrentHashMap<String, QTMessageBean> opRegSnapMap;

	
	public OptionsRegionalBundle()
	{		
		opRegSnapMap = new ConcurrentHashMap<String, QTMessageBean>();			
	}
	
	public void addOptionRegionalQuote(QTMessageBean qtbean) 
	{
		if(qtbean == null) 
		{
			return;
		}
		else if(qtbean.getSystemTicker() == null || qtbean.getTicker() == null) 
		{
			return;
		}
		opRegSnapMap.put(qtbean.getSystemTicker(), qtbean);		
	}
	
	public QTMessageBean getOptionRegionalQuote(String ticker) 
	{
		QTMessageBean qtbean = null;
		
		if(opRegSnapMap.containsKey(ticker)) 
		{
			qtbean = opRegSnapMap.get(ticker);
		}
		// Null when no bean was stored for the ticker.
		return qtbean;
	}
}
