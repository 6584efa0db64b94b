package ntp.wedbush.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import ntp.util.CPDProperty;

public class WedbushTickersRetriever
{
	/**
	 * Created at class load, so the file is read only once; a failed read leaves the tickers null
	 * for good.
	 */
	private static volatile WedbushTickersRetriever instance = new WedbushTickersRetriever();
	
	public static WedbushTickersRetriever getInstance()
	{
		return instance;
	}
	private String[] equityTickerArray = null;
	
	private WedbushTickersRetriever()
	{
		retrieveTickers();
	}
	
	private void retrieveTickers()
	{
		String fileName = CPDProperty.getInstance().getProperty("INPUT_EQUITY_FILE");
		equityTickerArray = getTickersFromInputFile(fileName);
	}

	public String[] getInterestedTickers()
	{
		return equityTickerArray;
	}
	
	/**
	 * Reads the first line of the input file and splits it into comma-separated tickers.
	 * 
	 * @param fileName
	 * @return the tickers, or null if the file could not be read
	 */
	private String[] getTickersFromInputFile(String fileName)
	{
		try (FileReader reader = new FileReader(new File(fileName));
				BufferedReader bufferedReader = new BufferedReader(reader))
		{
			String line = bufferedReader.readLine();
	        // An empty file makes line null, so the split throws and null is returned. Entries are
	        // not trimmed.
	        return line.split(",");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
