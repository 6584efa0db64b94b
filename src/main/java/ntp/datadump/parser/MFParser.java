/*
 * Builds a ticker-to-ImageBean map for mutual fund tickers from UCSnap snapshot images. Each bean
 * gets only close from _fundClose and last from _fundNav, formatted to four decimals. Open, high,
 * low and volume keep whatever ImageBean starts with, so those CSV columns hold its defaults.
 */
package ntp.datadump.parser;

import QuoddFeed.msg.Image;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ntp.datadump.bean.ImageBean;
import ntp.util.UCSnap;

public class MFParser 
{
	private HashMap<String,ImageBean> imageBeanMap = new HashMap<String, ImageBean>();

	public HashMap<String, ImageBean> getImageBeanMap() 
	{
		return imageBeanMap;
	}

	public void parseTickerList(Collection<String> tickerList)
	{
		DecimalFormat decimalFormater = new DecimalFormat("0.0000");
		try
		{
			HashSet<String> tickerSet = new HashSet<String>();
			tickerSet.addAll(tickerList);
			// The set has already removed duplicate tickers.
			HashMap<String, Image> imageMap = UCSnap.getUCImages(tickerSet);
				
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Image parsing for Mutual fund tickers started..");
				
			Iterator<String> objIterator = imageMap.keySet().iterator();
			while(objIterator.hasNext())
			{
				String ticker = objIterator.next();
				ImageBean imageBean = new ImageBean();
				Image image = imageMap.get(ticker);
				imageBean.setClose(decimalFormater.format(image._fundClose));
				imageBean.setLast(decimalFormater.format(image._fundNav));
				imageBeanMap.put(ticker, imageBean);
			}
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Image parsing for Mutual funds tickers completed successfully");
		}
		catch (Exception e) 
		{
			// Beans added before a failure remain and are still written.
			e.printStackTrace();
		}
	}
}
