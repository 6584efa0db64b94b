/*
 * Turns a ticker list into a map from ticker to ImageBean holding price strings for
 * DataFileWriter. parseTickerList puts the tickers in a set, fetches snapshot images through
 * UCSnap and fills the instance map, which getImageBeanMap returns directly. Only tickers present
 * as keys of the returned image map get a bean.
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

public class BBOParser 
{
	private HashMap<String,ImageBean> imageBeanMap = new HashMap<String, ImageBean>();

	public HashMap<String, ImageBean> getImageBeanMap() 
	{
		return imageBeanMap;
	}

	public void parseTickerList(Collection<String> tickerList)
	{
		// The pattern always prints four decimals, so 12.5 becomes 12.5000.
		DecimalFormat decimalFormater = new DecimalFormat("0.0000");
		try
		{
			// The set drops duplicate tickers before the snapshot request.
			HashSet<String> tickerSet = new HashSet<String>();
			tickerSet.addAll(tickerList);
			HashMap<String, Image> imageMap = UCSnap.getUCImages(tickerSet);
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Image parsing for BBO exchange tickers started..");
			Iterator<String> objIterator = imageMap.keySet().iterator();
			while(objIterator.hasNext())
			{
				String ticker = objIterator.next();
				ImageBean imageBean = new ImageBean();
				Image image = imageMap.get(ticker);
				imageBean.setOpen(decimalFormater.format(image._open));
				imageBean.setClose(decimalFormater.format(image._close));
				imageBean.setHigh(decimalFormater.format(image._high));
				imageBean.setLow(decimalFormater.format(image._low));
				// Volume is written in its plain string form, not through the four-decimal
				// pattern.
				imageBean.setVolume(String.valueOf(image._acVol));
				imageBean.setLast(decimalFormater.format(image._trdPrc));
				imageBeanMap.put(ticker, imageBean);
			}
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Image parsing for BBO exchange tickers completed successfully");
		}
		catch (Exception e) 
		{
			// A failure partway keeps the beans already added, and the caller still writes them.
			e.printStackTrace();
		}
	}
}
