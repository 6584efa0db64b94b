/*
 * Command-line entry that snapshots quotes for BBO tickers and writes them to a dated CSV. It
 * fills the retriever's ticker cache for "BBO", reads the list back and logs each ticker.
 * BBOParser then builds beans from snapshot images, and DataFileWriter writes that map under file
 * type BBO.
 */
package ntp.datadump.controller;

import java.sql.Timestamp;
import java.util.Collection;

import ntp.datadump.distributor.DataFileWriter;
import ntp.datadump.parser.BBOParser;
import ntp.util.StockRetriever;

public class BBODump 
{
	public static void main(String[] args) 
	{
		Collection<String> tickerList = null;
		String fileType = "BBO";
		StockRetriever.getInstance().populateTickerCache("BBO");
		tickerList = StockRetriever.getInstance().getTickerList();
		// A null or empty list skips parsing and writes no file.
		if(tickerList != null && tickerList.size()>0)
		{
			System.out.println(new Timestamp(System.currentTimeMillis()) + " " + tickerList.size() + " tickers received for BBO exchange");
			for (String ticker : tickerList) 
			{
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Ticker - " + ticker);
			}
			BBOParser parser = new BBOParser();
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
