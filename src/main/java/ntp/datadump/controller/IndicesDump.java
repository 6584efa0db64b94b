/*
 * Command-line entry that dumps index quotes to a CSV. It asks the shared populator for indices
 * tickers, logs them and parses them with IndicesParser. The resulting ticker-to-bean map goes to
 * DataFileWriter under file type "Indices", which also names the output folder and file.
 */
package ntp.datadump.controller;

import java.sql.Timestamp;
import java.util.Collection;

import ntp.datadump.distributor.DataFileWriter;
import ntp.datadump.parser.IndicesParser;
import ntp.indicesmf.util.IndicesMFTickersPopulator;

public class IndicesDump {

	public static void main(String[] args) 
	{
		String fileType = "Indices";
		Collection<String> tickerList = null;
		
		// MFDump reads getAllTickers from this same singleton after populating mutual funds
		// instead, so this populate call is what makes this an indices run.
		IndicesMFTickersPopulator.getInstance().populateIndicesTickers();
		tickerList = IndicesMFTickersPopulator.getInstance().getAllTickers();
		
		if(tickerList != null && tickerList.size()>0)
		{
			System.out.println(new Timestamp(System.currentTimeMillis()) + " " + tickerList.size() + " tickers received for "+fileType);
			for (String ticker : tickerList) 
			{
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker - " + ticker);
			}
			IndicesParser parser = new IndicesParser();
			parser.parseTickerList(tickerList);
			
			DataFileWriter dataFileWriter = new DataFileWriter();
			dataFileWriter.generateFile(fileType, parser.getImageBeanMap());
		}
		else
		{
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Empty tickerlist received");	
		}
	}
}
