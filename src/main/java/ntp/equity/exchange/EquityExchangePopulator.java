/*
 * Finds the exchange of each equity ticker by snapping it from the feed, then stores the
 * ticker-to-exchange pairs in the database. The calls must run in order. initializeTickers fills
 * tickerList from StockRetriever for every exchange named in the EXCHG property. getExchanges
 * snaps those tickers and fills exchangeMap. updateDatabase writes exchangeMap as one batch. Out
 * of order, getExchanges fails on a null tickerList, and updateDatabase has nothing to write.
 */
package ntp.equity.exchange;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.util.UltraChan;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ntp.equity.helper.NTPTickerValidator;
import ntp.util.CPDProperty;
import ntp.marketScanner.DBManager;
import ntp.util.NTPConstants;
import ntp.util.StockRetriever;

public class EquityExchangePopulator {
	/**
	 * Maps each ticker to its exchange name. getExchanges fills it and updateDatabase reads it; a
	 * ticker snapped twice keeps the later value.
	 */
	HashMap<String, String> exchangeMap = new HashMap<String, String>();
	HashSet<String> tickerList;

	public EquityExchangePopulator() {
		super();
	}

	public void initializeTickers() {
		System.out.println(new Timestamp(System.currentTimeMillis()) + " EquityExchangePopulator.initializing tickers");
		CPDProperty prop = CPDProperty.getInstance();
		String exchg = prop.getProperty("EXCHG");
		System.out.println("Exchg: " + exchg);
		// EXCHG is split on commas without trimming, so each piece reaches populateTickerCache
		// exactly as written. A missing property makes split throw NullPointerException.
		String exchanges[] = exchg.split(",");

		for (int i = 0; i < exchanges.length; i++) {
			String exchange = exchanges[i];
					
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Retriving ticker list from UC for exchange: "+ exchange);
			StockRetriever.getInstance().populateTickerCache(exchange);
		}
		// Read once, after every exchange has been loaded into the StockRetriever cache.
		tickerList = StockRetriever.getInstance().getTickerList();
		System.out.println(new Timestamp(System.currentTimeMillis())+ " Total tickers retrieved : "+ tickerList.size());
	}

	/**
	 * Snaps every ticker into exchangeMap. Tickers whose snap fails with an I/O error go into
	 * another pass, until a pass has none, at most 10 passes after the first. Dead tickers are
	 * only logged.
	 */
	public void getExchanges() {
		 NTPTickerValidator tickerValidator = new NTPTickerValidator();
		HashSet<String> resubscribeSet = new HashSet<String>();
		resubscribeSet.addAll(tickerList);
		// Starts at -1 so the pre-increment in the log below numbers the first pass 0. With the
		// loop test, passes 0 through 10 can run, eleven in all.
		int resubscribeCount = -1;
		int destRange;
		// One channel serves every batch of every pass and is stopped only after the last pass.
		UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT, "eqExch", "eqExch", false);
		query.Start();
		do {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " resubscribe count -  "+ (++resubscribeCount) +" ticker count "+resubscribeSet.size());
			System.out.println(new Timestamp(System.currentTimeMillis())+ " Starting to get snap data of equity tickers to retrive respective exchanges");
			System.out.println(new Timestamp(System.currentTimeMillis())+ " UC IP: "+ NTPConstants.IP+" UC Port: "+NTPConstants.PORT);
			QuoddMsg[] tickerSnaps = null;			
			// The set is copied and then cleared, so during this pass it collects only the tickers
			// whose snaps fail with an I/O error.
			String tickers[] = resubscribeSet.toArray(new String[] {});
			resubscribeSet.clear();
			int tickCount = tickers.length;
			// snap the tickers in batches of 1000
			for (int index = 0; index < tickCount; index += 1000) {
				// For 2500 tickers the batches are 0 to 999, 1000 to 1999 and 2000 to 2499.
				destRange=Math.min(index + 1000, tickCount);			
				tickerSnaps = query.SyncMultiSnap(Arrays.copyOfRange(tickers, index, destRange), new Object());
				for (int j = 0; j < tickerSnaps.length; j++) {
					char mt = tickerSnaps[j].mt();
					if (tickerSnaps[j] instanceof Image) {
						Image image = (Image) tickerSnaps[j];
						String ticker = image.tkr();
						// Keeps the text before the first double quote. As in the Status branch
						// below, a name without one is kept whole.
						if (ticker.indexOf("\"") >= 0)
							ticker = ticker.substring(0,ticker.indexOf("\""));
						int protocol = image.protocol();
						String exchangeCode=null;
						// pink sheet tickers: the tier is used as exchange
						if (protocol == 14 || protocol == 10 || protocol == 9) {
							try{
								// Drops everything from the last slash, so "ABC/X" becomes "ABC".
								// With no slash, lastIndexOf gives -1, substring throws, and the
								// ticker stays as it was.
								ticker = ticker.substring(0, ticker.lastIndexOf('/'));
							}catch(Exception e){
								
							}
							// A ticker left empty, such as "/X", keeps a null exchangeCode and is
							// skipped by the check below.
							if(ticker.length() > 0){
								exchangeCode = image.Tier();
							}
							// Tickers with no tier or a blank tier, or left empty, are skipped and never
							// stored.
							if(exchangeCode == null || exchangeCode.equals("No Tier") || exchangeCode.trim().length()==0){
								continue;
							}
							System.out.println("Pink "+ticker + " " + exchangeCode );
						}
						else{
							// Other protocols take the primary market centre and map it to a
							// display name. A null centre makes getMappedExchangeCode throw
							// NullPointerException.
							ticker = tickerValidator.formatTicker(ticker,"Image", image);
							exchangeCode = image._priMktCtr;
							exchangeCode = getMappedExchangeCode(exchangeCode);
						}
						// A ticker already in the map, from an earlier batch or pass, is logged
						// and then overwritten.
						if(exchangeMap.containsKey(ticker)){
							System.out.println("Dual "+ ticker + " " + exchangeMap.get(ticker) +" "+ exchangeCode);
						}
						exchangeMap.put(ticker, exchangeCode);
					} else if (mt == 'x') {
						String tkr=null;
						Status sts = (Status) tickerSnaps[j];
						try{
							// With no double quote, indexOf returns -1 and substring throws, so
							// the catch keeps the whole name.
							tkr = sts.tkr().substring(0,sts.tkr().indexOf("\""));
						}
						catch(StringIndexOutOfBoundsException e){
							tkr = sts.tkr();
						}
						// Only I/O failures are retried on the next pass; any other status drops
						// the ticker.
						if (sts.IsIOException()) {
							resubscribeSet.add(tkr);
						} else {
							System.out.println(new Timestamp(System.currentTimeMillis())+ " Dead ticker "+ tkr);
						}
					}					
					else {
						System.out.println(" doesn't gets the image");
					}
				}
				tickerSnaps = null;
				// Logged after each batch, whatever its size.
				System.out.println(new Timestamp(System.currentTimeMillis())+ " Done with 1000 tickers");
			}
			
		} while (resubscribeSet.size() > 0 && resubscribeCount < 10);
		
		query.Stop();
		System.out.println(new Timestamp(System.currentTimeMillis())+ " Image Loading done for tickers "+exchangeMap.size());
			
	}

	/**
	 * Adds one call per map entry, all with type "E", and runs them as a single batch. The
	 * returned count is the length of the batch result array, one element per entry. The
	 * connection is released through DBManager rather than closed here.
	 */
	public int updateDatabase() throws Exception {
		System.out.println(new Timestamp(System.currentTimeMillis())+ " EquityExchangePolulator Database updation started");
		Connection con = DBManager.getConnection();
		String tick;

		String databaseQuery = "{ call DATA_FEEDS_PKG.INSERT_EXCHANGE(?,?,?) }";
		CallableStatement cs = con.prepareCall(databaseQuery);
		Set<String> keys = exchangeMap.keySet();
		for (Iterator<String> itr = keys.iterator(); itr.hasNext();) {
			tick = itr.next();
			cs.setString(1, tick);
			cs.setString(2, exchangeMap.get(tick));
			cs.setString(3,"E");
			cs.addBatch();
		}

		int[] response = cs.executeBatch();

		System.out.println(new Timestamp(System.currentTimeMillis())+ " Records Processed : "+response.length);
		DBManager.closeConnection();
		con =null;
		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " EquityExchangePolulator Database updation is complete");

		return response.length;
	}

	/**
	 * Turns a market-centre code into a display name. "XNAS" gives "NASDAQ", an empty code gives a
	 * single space, and any code not listed is returned unchanged.
	 */
	private String getMappedExchangeCode(String exchange){
		if(exchange.equals("ARCX")){
			return "NYSE ARCA";
		}
		else if(exchange.equals("XASE")){
			return "NYSE MKT";
		}
		else if(exchange.equals("XNYS")){
			return "NYSE";
		}
		else if(exchange.equals("XOTC")){
			return "OTCBB";
		}
		else if(exchange.equals("XTSE")){
			return "Toronto";
		}
		else if(exchange.equals("XTSX")){
			return "TSX Venture";
		}
		else if(exchange.equals("XNAS")){
			return "NASDAQ";
		}
		else if(exchange.equals("")){
			return " ";
		}
		
		return exchange;
	}
	
	
}
