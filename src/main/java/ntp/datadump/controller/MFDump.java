/*
 * Command-line entry that dumps mutual fund quotes to a CSV. It populates the shared populator
 * with fund tickers and logs them. MFParser then turns their snapshot images into beans, which
 * DataFileWriter writes under file type "MF".
 */
package ntp.datadump.controller;

import java.sql.Timestamp;
import java.util.Collection;

import ntp.datadump.distributor.DataFileWriter;
import ntp.datadump.parser.MFParser;
import ntp.indicesmf.util.IndicesMFTickersPopulator;

public class MFDump 
{
	public static void main(String[] args) 
	{
		String fileType = "MF";
		Collection<String> tickerList = null;
		IndicesMFTickersPopulator.getInstance().populateMFTickers();
		tickerList = IndicesMFTickersPopulator.getInstance().getAllTickers();
		// With no tickers nothing is parsed and no file is produced.
		if(tickerList != null && tickerList.size()>0)
		{
			System.out.println(new Timestamp(System.currentTimeMillis()) + " " + tickerList.size() + " tickers received for Mutual funds");
			for (String ticker : tickerList) 
			{
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker - " + ticker);
			}
			MFParser parser = new MFParser();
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
