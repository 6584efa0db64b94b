/*
 * Filters pipe-delimited quote frames before they go further down the pipeline.
 * getMappedValueFromResponse splits a frame into a map from field number to text value.
 * hasDataParsedSucessfully and getResponseMap then apply the same drop rules in the same order.
 * The first returns a verdict; the second returns the map or null. Records from the composite and
 * pink sheet exchange codes add segment-1-of-2 exchange sequences to exchgSeqList, a Vector also
 * handed to an ExchangeSequenceMonitor thread. isDropSegment later rejects other records carrying
 * a sequence already in that list, so such a record is dropped only if the composite record was
 * parsed first.
 */
package ntp.tsqdb.comstockparser;

import com.rentaro.util.Logger;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import ntp.tsqdb.helper.ExchangeSequenceMonitor;
import ntp.tsqdb.helper.TickerFilterProperty;
import ntp.tsqdb.util.ComStockConstants;

public class CSPRawDataParser  
{
	
	/**
	 * Exchange codes compared case-insensitively with field 4, or with field 3 when 4 is absent.
	 * Records from these three codes or the pink sheet codes skip the regional and drop-segment
	 * checks.
	 */
	private final String COMPOSITE_EXCHG_1 = "564";
	private final String COMPOSITE_EXCHG_2 = "545";
	private final String COMPOSITE_EXCHG_3 = "558";

	private final String PINK_SHEET_1 = "361";
	private final String PINK_SHEET_2 = "363";
	private final String PINK_SHEET_3 = "939";
	/**
	 * Inclusive bounds on the char code of the ticker's first character. The defaults 0 and 255
	 * pass every char up to 255: 'A' (65) passes, and a char above 255 is dropped. They are
	 * replaced from TickerFilterProperty only when the parser is not built for the reader.
	 */
	private int parserFilterCeiling = 255;
	private int parserFilterFloor = 0;
	/**
	 * Holds field 5061 values from composite or pink sheet records that end segment 1 of 2; this
	 * class only appends to it. Vector is synchronized, which matters because the monitor thread
	 * is given this same instance.
	 */
	private Vector exchgSeqList = new Vector();
	/**
	 * Start of the current 20-second logging window, kept per instance.
	 */
	private long eachRunTime = System.currentTimeMillis(); 

	/**
	 * When call_from_reader is false, starts a monitor thread over exchgSeqList and loads the
	 * filter bounds. If loading fails, the bounds keep their defaults and only a stack trace is
	 * printed. When it is true, no monitor runs and the defaults apply.
	 */
	public CSPRawDataParser(boolean call_from_reader)
	{
		if(!call_from_reader)
		{
			ExchangeSequenceMonitor monitorThread=new ExchangeSequenceMonitor(exchgSeqList);
			Thread exchgSeqMonitor = new Thread(monitorThread);
			exchgSeqMonitor.start();
			try 
			{
				parserFilterCeiling = TickerFilterProperty.getInstance().getCeilingValue();
				parserFilterFloor = TickerFilterProperty.getInstance().getFloorValue();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by all instances and not synchronized. It counts accepted frames whose ticker is GOOG
	 * (case-insensitive), is logged every 20 seconds and is never reset.
	 */
	private static long counter = 0L; 
	
	/**
	 * Returns false at the first rule that rejects the frame and true when every rule passes.
	 * getResponseMap applies the same rules in the same order, so a change to one belongs in both.
	 * Accepting a frame can also add to exchgSeqList.
	 */
	public boolean hasDataParsedSucessfully(String response)
	{
		if(System.currentTimeMillis() - eachRunTime > 20000)
		{
			Logger.log("no of times symbol parsed successfully: " + counter);
			eachRunTime = System.currentTimeMillis();
		}

		HashMap parseValues = getMappedValueFromResponse(response);
		// Field 24 is REFRESH in CTFTokens; a value of "1" marks a refresh frame, which is
		// dropped.
		String refreshIndicator = (String) parseValues.get("24");
		if(refreshIndicator != null && refreshIndicator.equalsIgnoreCase("1"))
			return false;

		String ticker = (String) parseValues.get("5");

		if(ticker == null)
		{
			Logger.log("ComStock Parser in tsq Symbol Ticker was null for subs data");
			return false;
		}

		// An empty ticker, as a frame containing "5=" gives, is dropped too.
		if(ticker.length() < 1 || ticker.endsWith(".FT") || ticker.startsWith("O:"))
			return false;
		
		// Example: ticker "IBM" gives 73, which the default bounds 0..255 keep.
		int firstChar = ticker.charAt(0);
		if(firstChar > parserFilterCeiling) return false; 
		if(firstChar < parserFilterFloor) return false;
		
   		// A frame needs field 55 or field 16 (exchange message timestamp or activity date-time);
   		// either one alone is enough.
   		if(!parseValues.containsKey("55") && !parseValues.containsKey("16"))
			return false;

		// Permission comes from field 3 and falls back to field 4; the exchange comes from field 4
		// and falls back to the permission. So a frame with only 3=558 is treated as exchange 558,
		// and a frame lacking both fields is dropped.
		String permission = (String) parseValues.get("3");

		if (permission == null)
			permission = (String) parseValues.get("4");

		if(permission == null)
		{
			Logger.log("ComStock Parser in tsq Permission was null for subs data for ticker "+ ticker );
			return false;
		}

		String exchange = (String) parseValues.get("4");
		
		if (exchange == null)
			exchange = permission;
		
		// Composite and pink sheet records always pass this point. Records from other exchanges
		// are dropped when they are regional-only, or else when isDropSegment matches; the second
		// check runs only if the first returns false.
		if(exchange.equalsIgnoreCase(COMPOSITE_EXCHG_1)||exchange.equalsIgnoreCase(COMPOSITE_EXCHG_2)
				||exchange.equalsIgnoreCase(COMPOSITE_EXCHG_3)||
				 exchange.equalsIgnoreCase(PINK_SHEET_1)||
				 exchange.equalsIgnoreCase(PINK_SHEET_2)||
				 exchange.equalsIgnoreCase(PINK_SHEET_3))
		{
			// Remember the exchange sequence of a record ending segment 1 of 2
			if(parseValues.containsKey("5062") && parseValues.containsKey("5063") && parseValues.containsKey("5061"))
			{
				try
				{
					String endSegment = (String)parseValues.get("5062");
					String endTotalSegment = (String)parseValues.get("5063");
					// The test is for exactly "2" as the total and "1" as the end segment. For
					// example, 5062=1|5063=2|5061=778 adds "778".
					if(endTotalSegment.equalsIgnoreCase("2") && endSegment.equalsIgnoreCase("1"))
					{
				 		String exchangeSeq = (String)parseValues.get("5061");			 
				 		exchgSeqList.addElement(exchangeSeq);
					}
				}
				catch(Exception ex)
				{
					Logger.log("Some issue encountered in getting data for drop segment from composite");
				}
			}
		}
		else if(isReigonalTradeOnly(parseValues,exchange) || isDropSegment(parseValues))
			return false;
		
		if(ticker.equalsIgnoreCase("GOOG"))
			counter++;
		return true;
	}

	
	/**
	 * Splits the response on the ETX byte and maps only the first segment, ignoring later ones.
	 * Null or empty input gives an empty map. So does input made only of ETX characters, because
	 * nextToken throws and the exception is logged.
	 */
	public HashMap parseResponse(String response) 
	{	
		HashMap map = new HashMap();
		if(response == null || response.length() < 1)
		{
			return map;
		}

		byte[] beanSeparator = new byte[1];
		beanSeparator[0] = ComStockConstants.ETX;
		StringTokenizer beanTokens = new StringTokenizer(response, new String(beanSeparator));
		String token;
		try 
		{
			token = beanTokens.nextToken();
			map = getMappedValueFromResponse(token);
		} 
		catch (Exception e) 
		{
			Logger.log("Exception in parse response ", e);
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Returns false as soon as any of fields 12, 10, 13 or 11 (bid price, ask price, bid size, ask
	 * size) is present with a value other than "0"; absent fields count as zero. For example,
	 * 12=0|10=0 with no 13 or 11 gives true, while 12=0|10=25.1 gives false. The comparison is
	 * textual, so "0.00" counts as nonzero.
	 */
	private boolean isReigonalTradeOnly(HashMap result, String exchange)
	{
		if(result.containsKey("12"))
		{
			try
			{
				String bidPrice = (String)result.get("12");
				 if(!bidPrice.equalsIgnoreCase("0"))
				 	 return false;  
			}
			catch(Exception ex)
			{
				Logger.log("Some issue encountered in isReigonalTradeOnly");
				return false;	
			}
		}

		if(result.containsKey("10"))
		{
			try
			{
				String askPrice = (String)result.get("10");
				 if(!askPrice.equalsIgnoreCase("0"))
				 	 return false;  
			}
			catch(Exception ex)
			{
				Logger.log("Some issue encountered in isReigonalTradeOnly");
				return false;	
			}
		}

		if(result.containsKey("13"))
		{
			try
			{
				String bidSize = (String)result.get("13");
				 if(!bidSize.equalsIgnoreCase("0"))
				 	 return false;  
			}
			catch(Exception ex)
			{
				Logger.log("Some issue encountered in isReigonalTradeOnly");
				return false;	
			}
		}
		
		if(result.containsKey("11"))
		{
			try
			{
				String askSize = (String)result.get("11");
				 if(!askSize.equalsIgnoreCase("0"))
				 	 return false;  
			}
			catch(Exception ex)
			{
				Logger.log("Some issue encountered in isReigonalTradeOnly");
				return false;	
			}
		}
		
		// A pink sheet record carrying all participant quote fields is not regional-only
		if(exchange.equalsIgnoreCase(PINK_SHEET_1)||exchange.equalsIgnoreCase(PINK_SHEET_2)||exchange.equalsIgnoreCase(PINK_SHEET_3))
		{
			if(result.containsKey("29") && result.containsKey("30") && result.containsKey("31") && result.containsKey("32"))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * True only for a segment 1 of 2 whose field 5061 sequence was already recorded from a
	 * composite or pink sheet record. Any other shape, or a sequence not yet seen, gives false.
	 * contains does a linear scan of the Vector.
	 */
	private boolean isDropSegment(HashMap result)
	{
		if(result.containsKey("5062") && result.containsKey("5063") && result.containsKey("5061"))
		{
			try
			{
				String endSegment = (String)result.get("5062");
				String endTotalSegment = (String)result.get("5063");
				String exchangeSeq = (String)result.get("5061");			 
				 if(endTotalSegment.equalsIgnoreCase("2") && endSegment.equalsIgnoreCase("1") && exchgSeqList.contains(exchangeSeq))
				 	 return true;  
			}
			catch(Exception ex)
			{
				Logger.log("Some issue encountered in isDropSegment");
				return false;	
			}
		}
		return false;
	}

	/**
	 * Splits on "|" and cuts each piece at its first "=". Pieces without "=" are skipped, empty
	 * pieces never occur, and a repeated key keeps its last value. For example,
	 * "5=IBM|4=558|junk|5=MSFT" gives {5=MSFT, 4=558}, and "9=a=b" gives key 9 with value "a=b".
	 */
	public HashMap getMappedValueFromResponse(String aResponseFrame)
	{
		StringTokenizer abeanToken = new StringTokenizer(aResponseFrame, "|");
		HashMap abeanValues = new HashMap();
		while (abeanToken.hasMoreTokens())
		{
			String aValue = abeanToken.nextToken();
			if(aValue.indexOf("=") != -1)
			{
				abeanValues.put(aValue.substring(0, aValue.indexOf("=")), aValue.substring(aValue.indexOf("=")+1));
			}
		}
		return abeanValues;
	}
	
	/**
	 * Applies the same filter as hasDataParsedSucessfully, but returns the parsed map when the
	 * frame is accepted and null wherever that method returns false. Callers must check for null.
	 */
	public HashMap getResponseMap(String response) 
	{	
		
		if(System.currentTimeMillis() - eachRunTime > 20000)
		{
			Logger.log("no of times symbol parsed successfully: " + counter);
			eachRunTime = System.currentTimeMillis();
		}

		HashMap parseValues = getMappedValueFromResponse(response);
		String refreshIndicator = (String) parseValues.get("24");
		if(refreshIndicator != null && refreshIndicator.equalsIgnoreCase("1"))
			return null;

		String ticker = (String) parseValues.get("5");

		if(ticker == null)
		{
			Logger.log("ComStock Parser in tsq Symbol Ticker was null for subs data");
			return null;
		}

		if(ticker.length() < 1 || ticker.endsWith(".FT") || ticker.startsWith("O:"))
			return null;
		
		int firstChar = ticker.charAt(0);
		if(firstChar > parserFilterCeiling) return null; 
		if(firstChar < parserFilterFloor) return null;
		
		if(!parseValues.containsKey("55") && !parseValues.containsKey("16"))
   			return null;

		String permission = (String) parseValues.get("3");

		if (permission == null)
			permission = (String) parseValues.get("4");

		if(permission == null)
		{
			Logger.log("ComStock Parser in tsq Permission was null for subs data for ticker "+ ticker );
			return null;
		}

		String exchange = (String) parseValues.get("4");
		
		if (exchange == null)
			exchange = permission;

		if(exchange.equalsIgnoreCase(COMPOSITE_EXCHG_1)||exchange.equalsIgnoreCase(COMPOSITE_EXCHG_2)||
 			exchange.equalsIgnoreCase(COMPOSITE_EXCHG_3)||
			 exchange.equalsIgnoreCase(PINK_SHEET_1)||
			 exchange.equalsIgnoreCase(PINK_SHEET_2)||
			 exchange.equalsIgnoreCase(PINK_SHEET_3))
		{
			// Remember the exchange sequence of a record ending segment 1 of 2
			if(parseValues.containsKey("5062") && parseValues.containsKey("5063") && parseValues.containsKey("5061"))
			{
				try
				{
					String endSegment = (String)parseValues.get("5062");
					String endTotalSegment = (String)parseValues.get("5063");
					if(endTotalSegment.equalsIgnoreCase("2") && endSegment.equalsIgnoreCase("1"))
					{
				 		String exchangeSeq = (String)parseValues.get("5061");			 
				 		exchgSeqList.addElement(exchangeSeq);
					}
				}
				catch(Exception ex)
				{
					Logger.log("Some issue encountered in getting data for drop segment from composite");
				}
			}
		}
		else if(isReigonalTradeOnly(parseValues,exchange) || isDropSegment(parseValues))
			return null;
		
		if(ticker.equalsIgnoreCase("GOOG"))
			counter++;		
		return parseValues;
	}
}
