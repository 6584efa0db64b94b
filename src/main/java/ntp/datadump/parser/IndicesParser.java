/*
 * Builds a ticker-to-ImageBean map for index tickers from UCSnap snapshot images, for
 * DataFileWriter. parseTickerList sets open, close, high and low with four decimals and takes the
 * last price from getIndiciesLastPrice, which chooses the image field by ticker suffix. Volume is
 * never set here. getImageBeanMap returns the instance map itself.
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

public class IndicesParser 
{
	private HashMap<String,ImageBean> imageBeanMap = new HashMap<String, ImageBean>();

	public HashMap<String, ImageBean> getImageBeanMap() 
	{
		return imageBeanMap;
	}

	/**
	 * Suffixes are tested in order: ".IV" takes _ETPIntraDay, ".NV" _ETPNav, ".EU" _ETPEstCashPCU,
	 * ".TC" _ETPTotCashPCU, ".DV" _ETPDividend, ".SO" _ETPSharesOut, and any other ticker takes
	 * _value.
	 */
	private double getIndiciesLastPrice(Image image, String ticker) 
	{
		double lastPrice = 0;
		try{
			if(ticker.endsWith(".IV")){
				lastPrice = image._ETPIntraDay;
			} else if(ticker.endsWith(".NV")){
				lastPrice = image._ETPNav;
			} else if(ticker.endsWith(".EU")){
				lastPrice = image._ETPEstCashPCU;
			} else if(ticker.endsWith(".TC")) {
				lastPrice = image._ETPTotCashPCU;
			} else if(ticker.endsWith(".DV")) {
				lastPrice = image._ETPDividend;
			} else if(ticker.endsWith(".SO")) {
				lastPrice = image._ETPSharesOut;
			} else {
				lastPrice = image._value;
			}
		}catch(Exception e){
			
		}
		
		// If an exception was caught, 0 is returned, so the row shows 0.0000 as last.
		return lastPrice;
	}

	public void parseTickerList(Collection<String> tickerList)
	{
		DecimalFormat decimalFormater = new DecimalFormat("0.0000");
		try
		{
			HashSet<String> tickerSet = new HashSet<String>();
			tickerSet.addAll(tickerList);
			// Only tickers that come back as keys of this map are parsed.
			HashMap<String, Image> imageMap = UCSnap.getUCImages(tickerSet);
				
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Image parsing for Indices tickers started..");
				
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
				double lastPrice = getIndiciesLastPrice(image, ticker);
				imageBean.setLast(decimalFormater.format(lastPrice));
				imageBeanMap.put(ticker, imageBean);
			}
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Image parsing for Indices tickers completed successfully");
		}
		catch (Exception e) 
		{
			// Beans added before a failure stay in the map and are still written.
			e.printStackTrace();
		}
	}
}
