/*
 * Builds option beans from feed data. parseOptionChainWithData reads each BlobTable row by fixed
 * column position, skips header rows and rows with a missing type or a missing, short or past
 * expiry, and adds the rest to OptionChainMemoryDB. parseImages turns each Image into serialized
 * quote bytes through parseImage. It also stores a fundamental bean from parseFundamental in the
 * same memory store under that ticker. Expiry text is read as year, month and day digits and set
 * to 23:59 before switching the calendar to GMT.
 */
package ntp.options;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.Image;

import com.vallatro.bean.StockOptionBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ntp.bean.QTCPDMessageBean;
import ntp.logger.NTPLogger;
import ntp.options.cache.OptionChainMemoryDB;
import ntp.options.util.OptionsUtility;
import ntp.options.util.OptionsVolatilityDataParser;
import ntp.util.DateTimeUtility;

/**
 * This Class is used to parse BlobTable for Option Data.
 */
public class OptionsDataParser
{

	private static final int DESCRIPTION_POSITION       = 0;

	/**
	 * Most reads add one to these positions, so the name is column 1, strike 2, expiry 4, type 5
	 * and trade volume 19; ask price and size come from columns 13 and 14, bid price and size from
	 * 10 and 11, open price and open interest from 23 and 24.
	 */
	private static final int NAME_POSITION              = 0;
 	private static final int STRIKE_PRICE_POSITION      = 1;
 	private static final int EXPIRATION_POSITION        = 3;
 	private static final int PUTORCALL_POSITION         = 4;
	private static final int BID_POSITION               = 9;
	private static final int BIDSIZE_POSITION           = 10;
	private static final int ASK_POSITION               = 12;
 	private static final int ASKSIZE_POSITION           = 13;
 	private static final int TRADE_VOLUME_POSITION      = 18;
 	private static final int OPEN_PRC_POSITION          = 22;
 	private static final int OPEN_VOLUME_POSITION = 23;
 	/**
 	 * Option type codes stored on each bean; parsing here only ever assigns CALL or PUT.
 	 */
 	public static final int OPTION_TYPE_BOTH = 0 ;
 	public static final int OPTION_TYPE_CALL = 1 ;
	public static final int OPTION_TYPE_PUT = 2 ;
	/**
	 * Shared start-of-day cutoff computed once at class load; chain rows expiring before it are
	 * dropped.
	 */
	public static Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	
	static{
		
		currentDate.clear(Calendar.HOUR);
	    currentDate.clear(Calendar.MINUTE);
	    currentDate.clear(Calendar.SECOND);
	    currentDate.clear(Calendar.MILLISECOND);
	}

	public static void parseOptionChainWithData(BlobTable blobTable , String rootTicker)
	{
		int rowCount = blobTable.nRow();

		String systemTicker,expiryDate,type,description;
		double strikePrice;
		StockOptionBean sob;
		for(int count=0 ; count < rowCount ; count++)
		{
			// One try per row: a row with an unparsable cell is left out, and the later rows
			// are still read.
			try
			{
				systemTicker = blobTable.GetCell(count, NAME_POSITION+1);
				description = blobTable.GetCell(count, DESCRIPTION_POSITION);
				// Rows whose description contains DESCRIPTION are header rows.
				if(description.contains("DESCRIPTION"))
				{					
					continue;
				}
				
				sob = new StockOptionBean();
				systemTicker = OptionsUtility.getInstance().getEQPlusFormattedTicker(systemTicker);
				sob.setTicker(systemTicker);
				sob.setTickerInDB(systemTicker);
				strikePrice = Double.parseDouble(blobTable.GetCell(count,STRIKE_PRICE_POSITION+1));
				sob.setStrikePrice(strikePrice);
				// Every contract gets its root ticker's volatility, not a per-contract value.
				sob.setVolatility(OptionsVolatilityDataParser.getInstance().getVolatility(rootTicker));
				sob.setUnderlyingStockTicker(rootTicker);

				type = blobTable.GetCell(count, PUTORCALL_POSITION+1);
				if(type == null)
				{
					NTPLogger.dropSymbol(systemTicker, "option type is null");
					continue;
				}
				// Anything other than PUT, ignoring case and surrounding spaces, counts as a call.
				if (type.trim().equalsIgnoreCase("PUT"))
					sob.setOptionType(OPTION_TYPE_PUT);
				else
					sob.setOptionType(OPTION_TYPE_CALL);

				Calendar expirationDate = Calendar.getInstance(); 
				expiryDate = blobTable.GetCell(count, EXPIRATION_POSITION+1);
				if (expiryDate == null || expiryDate.length()< 6)
				{
					NTPLogger.dropSymbol(systemTicker, "expiration date is null");
					continue;
				}
				// Characters 0 to 3 are the year, 4 and 5 the month, made zero-based for Calendar,
				// and 6 onward the day.
				expirationDate.set(Calendar.DATE, (Integer.parseInt(expiryDate.substring(6))));
				expirationDate.set(Calendar.MONTH, (Integer.parseInt(expiryDate.substring(4,6))) - 1);
				expirationDate.set(Calendar.YEAR, (Integer.parseInt(expiryDate.substring(0,4))));
				expirationDate.set(Calendar.HOUR_OF_DAY, 23);
				expirationDate.set(Calendar.MINUTE, 59);
				expirationDate.set(Calendar.SECOND, 0);
				expirationDate.set(Calendar.MILLISECOND, 0);
				expirationDate.setTimeZone(TimeZone.getTimeZone("GMT"));

				// Compared against the start-of-day cutoff, so an option expiring today at 23:59
				// is kept.
				if(expirationDate.before(currentDate))
				{
					NTPLogger.dropSymbol(systemTicker, "expiration date is wrong");
					continue;
				}
				sob.setExpirationDate(expirationDate);
				
				expirationDate.set(Calendar.MONTH, (Integer.parseInt(expiryDate.substring(4,6))) - 1);
				expirationDate.set(Calendar.YEAR, (Integer.parseInt(expiryDate.substring(0,4))));
				sob.setAskPrice(Double.parseDouble(blobTable.GetCell(count, ASKSIZE_POSITION)));
				sob.setAskSize(Integer.parseInt(blobTable.GetCell(count, ASKSIZE_POSITION+1)));
				sob.setBidPrice(Double.parseDouble(blobTable.GetCell(count, BIDSIZE_POSITION)));
				sob.setBidSize(Integer.parseInt(blobTable.GetCell(count, BIDSIZE_POSITION+1)));
				sob.setVolume(Integer.parseInt(blobTable.GetCell(count, TRADE_VOLUME_POSITION+1)));
				sob.setOpenPrice(Double.parseDouble(blobTable.GetCell(count, OPEN_VOLUME_POSITION)));
				sob.setOpenInterest(Long.parseLong(blobTable.GetCell(count, OPEN_VOLUME_POSITION+1)));
				sob.setSecurityDesc(blobTable.GetCell(count, DESCRIPTION_POSITION));

				OptionChainMemoryDB.getInstance().add(sob);

			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fundamental bean from an option Image: expiry from the OptionExpiration digits,
	 * call or put, strike, open interest, description and EQPlus ticker. Any type other than
	 * exactly CALL is taken as a put, and a failing strike read is logged and leaves the strike
	 * unset.
	 */
	public static StockOptionBean parseFundamental(Image img)
	{
		StockOptionBean bean = new StockOptionBean();
		String ticker = img.tkr();
		 int quoteIndex = ticker.indexOf("\"");
	    if (quoteIndex != -1)
	    	ticker = ticker.substring(0, quoteIndex);

		Calendar expirationDate = Calendar.getInstance();
		// The numeric expiry is turned into its decimal digits so the same substring parsing as
		// the chain rows applies.
		String expiryDate = img.OptionExpiration()+"";
		expirationDate.set(Calendar.DATE, Integer.parseInt(expiryDate.substring(6)));
		expirationDate.set(Calendar.MONTH, Integer.parseInt(expiryDate.substring(4,6)) - 1);
		expirationDate.set(Calendar.YEAR, Integer.parseInt(expiryDate.substring(0,4)));
		expirationDate.set(Calendar.HOUR_OF_DAY, 23);
		expirationDate.set(Calendar.MINUTE, 59);
		expirationDate.set(Calendar.SECOND, 0);
		expirationDate.set(Calendar.MILLISECOND, 0);
		expirationDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		bean.setExpirationDate(expirationDate);

		String type = img.OptionPutOrCall();
		if (type.equals("CALL"))
			bean.setOptionType(OPTION_TYPE_CALL);
		else
			bean.setOptionType(OPTION_TYPE_PUT);

		try{
			bean.setStrikePrice(img.OptionStrike());
		}catch(Exception e){NTPLogger.warning("Cannot process Option Strike - Morgan Issue");}

	    bean.setOpenInterest(img.OptionOpenInterest());

		bean.setSecurityDesc(img.Description());
	    String eqTicker = OptionsUtility.getInstance().getEQPlusFormattedTicker(ticker);
		bean.setTicker(eqTicker);

		return bean;
	}
	
	/**
	 * Returns one serialized quote per image, in input order, and stores each image's fundamental
	 * bean in OptionChainMemoryDB keyed by the same formatted ticker.
	 */
	public static List<byte[]> parseImages(List<Image> images)
	{
		List<byte[]> result = new ArrayList<byte[]>();
		for(Image image :images)
		{
			QTCPDMessageBean qtMessageBean = parseImage(image);
		    result.add(qtMessageBean.toByteArray());
		    StockOptionBean optionBean = parseFundamental(image);
		    OptionChainMemoryDB.getInstance().addStockFundamentalData(qtMessageBean.getTicker(), optionBean);
		}
		
		return result;
	}

	/**
	 * The image's quote and trade fields as a bean named by the contract's EQPlus ticker.
	 */
	public static QTCPDMessageBean parseImage(Image image)
	{
			QTCPDMessageBean qtMessageBean = new QTCPDMessageBean();
			String ticker = image.tkr();
			// Everything from the first double quote in the feed ticker onward is cut off before
			// the EQPlus formatting.
			int quoteIndex = ticker.indexOf("\"");
	        if (quoteIndex != -1)
	        	ticker = ticker.substring(0, quoteIndex);
		    ticker = OptionsUtility.getInstance().getEQPlusFormattedTicker(ticker);
		    qtMessageBean.setTicker(ticker);
		    qtMessageBean.setSystemTicker(ticker);
		    qtMessageBean.setLastPrice(image._trdPrc);
		    qtMessageBean.setLastTradeVolume(image._trdVol);
		    qtMessageBean.setVolume(image._acVol);
		    qtMessageBean.setDayHigh(image._high);
		    qtMessageBean.setDayLow(image._low);
		    qtMessageBean.setAskPrice(image._ask);
		    qtMessageBean.setAskSize(image._askSize);
		    qtMessageBean.setBidPrice(image._bid);
		    qtMessageBean.setBidSize(image._bidSize);
		    qtMessageBean.setChangePrice(image._netChg);
		    qtMessageBean.setPercentChange(image._pctChg);
		    qtMessageBean.setLastClosedPrice(image._close);
		    qtMessageBean.setOpenPrice(image._open);
		    // The exchange id is the raw feed protocol number as text, not a mapped code.
		    qtMessageBean.setExchangeId(image.protocol() + "");
		    qtMessageBean.setAskExchangeCode(OptionsUtility.getEquityPlusExchangeCode(image._askMktCtr));
		    qtMessageBean.setBidExchangeCode(OptionsUtility.getEquityPlusExchangeCode(image._bidMktCtr));
		    qtMessageBean.setMarketCenter(OptionsUtility.getEquityPlusExchangeCode(image._trdMktCtr));
		    // The raw trade time is handed to DateTimeUtility together with the bean.
		    DateTimeUtility.getDefaultInstance().processDate(qtMessageBean, image._trdTime);
		    return qtMessageBean;
	}
}
