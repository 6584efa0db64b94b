/*
 * Builds end-of-day close-price files from snapshot queries over a single Snap channel. embark
 * runs the steps in a fixed order: open the channel, snap index values, look up each requested
 * ticker's primary market, snap the exchange-qualified symbols for trade prices, then write two
 * dated files. Shared set and map fields carry data between the steps, so each step depends on the
 * ones before it. Lines have the form ticker|price|exchange. Lines for /P symbols go to the ARCA
 * file, and all others, including indices and TB3M, go to the other file.
 */
package ntp.wedbush.process;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ntp.bean.BillDataBean;
import ntp.snap.Snap;
import ntp.util.CPDProperty;
import ntp.wedbush.util.WedbushTickersRetriever;

public class WedbushEquityClosePriceGenerator {
	
	/**
	 * Created once by initializeSnap and stopped at the end of embark; every step reuses it.
	 */
	private Snap query = null;
	private boolean isSync = true;
	/**
	 * Exchange-qualified symbols such as "ABC/N" and "ABC/P", built by populateExchangeList and
	 * snapped by fetchExchangeSpecificData.
	 */
	private HashSet<String> normalizedTickerList = new HashSet<String>();
	/**
	 * Lines for /P symbols, written to the ARCA file.
	 */
	private HashSet<String> arcaSet = new HashSet<String>();
	/**
	 * Lines for every other ticker, plus the index and TB3M lines, written to the all-equities
	 * file.
	 */
	private HashSet<String> nonArcaSet = new HashSet<String>();
	/**
	 * Index symbols from the channel's index table, after suffix filtering.
	 */
	private HashSet<String> indiciesSet = new HashSet<String>();
	private HashSet<String> IndiciesPrintList = new HashSet<String>();
	/**
	 * Maps both the bare and the qualified symbol to the exchange name from getExchange; the name
	 * becomes the third field of each output line.
	 */
	private Map<String, String> tickerList = new HashMap<String, String>();
	/**
	 * Symbols answered with a Status. The set holds entries across batches, so each batch's retry
	 * covers every such symbol seen so far.
	 */
	private HashSet<String> badTickerList = new HashSet<String>();
	/**
	 * Yield of the three-month bill, set by setTB3M; it stays 0.0 when no such entry is found.
	 */
	private double tb3mValue = 0.0;
	
	/**
	 * Order matters: later steps read sets that earlier ones fill, and the channel must be started
	 * before any snapshot is requested.
	 */
	public void embark() {
		
		initializeSnapChannel();
		
		System.out.println("########## Indicies processing started ########## ");
		processIndicies();
		System.out.println("########## Indicies processed ########## ");
		
		System.out.println("########## Processing tickers from file started ########## ");
		populateExchangeList();
		System.out.println("########## Processed tickers from file ########## ");
		
		System.out.println("########## Starting to fetch exchange specific data ########## ");
		fetchExchangeSpecificData();
		System.out.println("########## exchange specific data fetched ########## ");
		
		System.out.println("########## Going to write to files ########## ");
		writeOutputFiles();
		System.out.println("########## Data written to files ########## ");
		
		query.Stop();
		
		System.out.println("Process completed!!");
	}
	
	private void writeOutputFiles() {
		
		// getting Output files from properties
		String outputFileAll = CPDProperty.getInstance().getProperty("OUTPUT_FILE_ALL");
		String outputFileArca = CPDProperty.getInstance().getProperty("OUTPUT_FILE_ARCA");
		
		// When a property is missing, a fixed path is used instead; getFilePostfix's date suffix
		// is appended in both cases.
		if (outputFileAll == null)
			outputFileAll = "/home/client/quotes/ClientEquityClose";
		if (outputFileArca == null)
			outputFileArca = "/home/client/quotes/ClientEquityCloseARCA";
		
		System.out.println("Equity o/p file: " + outputFileAll);
		System.out.println("ARCA o/p file: " + outputFileArca);
		
		// writing data to files
		writeToFile(outputFileAll + getFilePostfix(), nonArcaSet);
		writeToFile(outputFileArca + getFilePostfix(), arcaSet);
	}
	
	/**
	 * The INDICIES_OUTPUT_FILE path is only printed; index lines are added to nonArcaSet and end
	 * up in the all-equities file.
	 */
	private void processIndicies() {
		
		// getting Output files locations from property
		String indiciesOutputFile = CPDProperty.getInstance().getProperty("INDICIES_OUTPUT_FILE");
			
		if (indiciesOutputFile == null)
			indiciesOutputFile = "/home/client/quotes/ClientEquityCloseIndicies";
		
		System.out.println("Indicies o/p file: " + indiciesOutputFile);
		
		fetchIndiciesData();
	}
	
	/**
	 * Sends the requested tickers in batches of 2000 per WaitMultiSnap call. With 4500 tickers,
	 * two full batches go out inside the loop, and the final call sends an array with 500 filled
	 * slots and the rest null.
	 */
	private void populateExchangeList() {
		
		WedbushTickersRetriever retriever = WedbushTickersRetriever.getInstance();
		
		String[] interestedTickers = retriever.getInterestedTickers();

		System.out.println("Tickers requested: "+interestedTickers.length);
		
		int threshold = 2000;
		int count = 0;
		String[] tickers = new String[threshold];
		for (int j = 0; j < interestedTickers.length; j++) {
			tickers[count++] = interestedTickers[j];
			if(count == threshold) {
				populateExchangeList(tickers);
				System.out.println(count + " images received (exchange list)  Total: "+j);
				count = 0;
				tickers = new String[threshold];
			}
		}
		populateExchangeList(tickers);
	}
	
	/**
	 * Resolves each ticker's primary market from its snapshot image and records the qualified
	 * symbols to snap later. For market "XNYS" the code is "N", so "ABC/P" and "ABC/N" are queued,
	 * and "ABC", "ABC/P" and "ABC/N" all map to "NYSE".
	 */
	private void populateExchangeList(String[] tkrs) {

		int timeOut = 120000;
		long startTime = System.currentTimeMillis();
	
		QuoddMsg[] msgs = query.WaitMultiSnap(tkrs, null, timeOut);
		long timetaken = System.currentTimeMillis() - startTime;
		// A timeout is only reported; the returned messages are still processed.
		if (timetaken >= timeOut) System.out.println("TIMED OUT!!!! in populateExchangeList(tkr)");
	
		for (int i=0; i<msgs.length; i++) {
	 		QuoddMsg msg = msgs[i];
	 		if (msg instanceof Image) {
	 			try {
	 				Image img = (Image)msg;
	 				String ticker = img.tkr();
	 				// Everything from the first double quote onward is dropped from the symbol
	 				// before it is used.
	 				int quoteIndex = ticker.indexOf("\"");
	 				if(quoteIndex != -1)
	 					ticker = ticker.substring(0, quoteIndex);
					String exchg = getMappedExchangeCode(img._priMktCtr);
					if (exchg != null && exchg.length() >= 1) {
						// Tickers whose market maps to N, A or T are also queued with /P, the code
						// getMappedExchangeCode gives ARCX, so they appear in the ARCA file as
						// well.
						if (exchg.equals("N") || exchg.equals("A") || exchg.equals("T")) {
							normalizedTickerList.add(ticker+"/P");
							tickerList.put(ticker+"/P", getExchange(img._priMktCtr));
						}
						// Codes without a mapping pass through unchanged, so "XOTC" gives
						// "ABC/OTCBB".
						normalizedTickerList.add(ticker+"/"+exchg);
						tickerList.put(ticker+"/"+exchg, getExchange(img._priMktCtr));
						tickerList.put(ticker, getExchange(img._priMktCtr));
					}
	 			} catch (Exception e) {
	 				e.printStackTrace();
	 			}					
	 		}
		}
	}
	
	/**
	 * Uses the same 2000-symbol batching as populateExchangeList, over the qualified symbols; the
	 * set's iteration order decides which symbols share a batch.
	 */
	private void fetchExchangeSpecificData() {

		String[] interestedTickers = getNormalizedTickers(normalizedTickerList);
		
		int threshold = 2000;
		int count = 0;
		String[] tickers = new String[threshold];
		for (int j = 0; j < interestedTickers.length; j++) {
			tickers[count++] = interestedTickers[j];
			if(count == threshold) {
				fetchExchangeSpecificData(tickers);
				System.out.println(count + " images received ( fetchExchangeSpecificData )  Total: "+j);
				count = 0;
				tickers = new String[threshold];
			}
		}
		fetchExchangeSpecificData(tickers);
	}

	/**
	 * Snaps qualified symbols for the last trade price. A /P image becomes an ARCA line and any
	 * other image becomes a non-ARCA line, keyed by the root symbol: "ABC/N" at 12.34567 yields
	 * "ABC|12.3457|NYSE". Status replies are collected and retried below by root symbol.
	 */
	private void fetchExchangeSpecificData(String[] tickers) {

		int timeOut = 120000;
		long startTime = System.currentTimeMillis();

		QuoddMsg[] msgs = query.WaitMultiSnap(tickers, null, timeOut);
		long timetaken = System.currentTimeMillis() - startTime;
		if (timetaken >= timeOut) System.out.println("TIMED OUT!!!! in fetchExchangeSpecificData");
		
		for (int i=0; i<msgs.length; i++) {
	 		QuoddMsg msg = msgs[i];
	 		if (msg instanceof Image) {
	 			try {
	 				Image img = (Image)msg;
	 				String ticker = img.tkr();
	 				int quoteIndex = ticker.indexOf("\"");
	 				if(quoteIndex != -1)
	 					ticker = ticker.substring(0, quoteIndex);
					String rootTicker = ticker;
					// The root is the text before the last slash; a symbol without a slash is its
					// own root.
					if(ticker.lastIndexOf("/") != -1)
						rootTicker = ticker.substring(0, ticker.lastIndexOf("/")); 
					if(tickerList.get(ticker).length() < 1) {
						System.out.println("Ticker: "+ticker+" not included");
						continue;
					}
					
					// A zero trade price is treated as no price, and no line is written.
					if(img._trdPrc != 0.0) {
						if(ticker.endsWith("/P"))
							arcaSet.add(rootTicker + "|" + getFormattedValue(img._trdPrc, "#.0000")+"|"+tickerList.get(ticker));
		 				else
		 					nonArcaSet.add(rootTicker + "|" + getFormattedValue(img._trdPrc, "#.0000")+"|"+tickerList.get(ticker));
					}
	 			} catch (Exception e) {
	 				e.printStackTrace();
	 			}

	 		} else if( msg instanceof Status) {
	 			// Status messages name tickers the channel returned no image for.
	 			String ticker = msg.tkr();
	 			int quoteIndex = ticker.indexOf("\"");
				if(quoteIndex != -1)
					ticker = ticker.substring(0, quoteIndex);
	 			badTickerList.add(ticker);
	 			System.out.println("(EQUITIES)Bad ticker "+ ticker);
	 		}
		}
		
		// Only bad symbols with a one-character suffix, such as "ABC/N", are retried as the bare
		// root "ABC"; longer suffixes such as "/OTCBB" are not retried.
		HashSet<String> normalizedSet = new HashSet<String>();
		for(String ticker: badTickerList) {
			if(ticker.lastIndexOf("/") != -1) {
				String exchange = ticker.substring(ticker.lastIndexOf("/")+1);
				if(exchange.length() == 1) {
					System.out.print(ticker+", ");
					ticker = ticker.substring(0, ticker.lastIndexOf("/"));
					normalizedSet.add(ticker);
				}
			}
		}
		
		if(normalizedSet.size() > 0) {
			System.out.println("Getting composite data from tickers not present in UC: "+normalizedSet);
			msgs = query.WaitMultiSnap(getNormalizedTickers(normalizedSet), null, timeOut);
			
			timetaken = System.currentTimeMillis() - startTime;
			if (timetaken >= timeOut) System.out.println("TIMED OUT!!!! in fetchExchangeSpecificData");
			
			for (int i=0; i<msgs.length; i++) {
		 		QuoddMsg msg = msgs[i];
		 		if (msg instanceof Image) {
		 			Image img = (Image)msg;
	 				String ticker = img.tkr();
	 				int quoteIndex = ticker.indexOf("\"");
					if(quoteIndex != -1)
						ticker = ticker.substring(0, quoteIndex);
					if(img._trdPrc != 0.0) {
						String rootTicker = ticker;
						// populateExchangeList stored the exchange name under the bare symbol, so
						// that name becomes the third field here.
						nonArcaSet.add(rootTicker + "|" + getFormattedValue(img._trdPrc, "#.0000")+"|"+tickerList.get(ticker));
					}
		 		}
			}
		}
	}

	/**
	 * Gets the index list from the channel, snaps it in 2000-symbol batches, then appends the TB3M
	 * line. tb3mValue is joined by plain string concatenation, so an unset value writes
	 * "TB3M|0.0|INDEX".
	 */
	private void fetchIndiciesData() {

		System.out.println("Going to fetch indices from UC ");
		fetchIndiciesFromUC();
		System.out.println("Indicies from UC: "+indiciesSet.size());
		
		String[] filteredTickers = getNormalizedTickers(indiciesSet);
		
		// Breaking the list into batches of threshold size
		int threshold = 2000;
		int count = 0;
		String[] tickers = new String[threshold];
		for(int j =0; j < filteredTickers.length; j++) {
			tickers[count++] = filteredTickers[j];
			if(count == threshold) {
				processIndicies(tickers);
				count = 0;
			}
		}
		processIndicies(tickers);
		nonArcaSet.add("TB3M|" + tb3mValue +"|INDEX");
		System.out.println("Indicies after filtering protocol ids: "+filteredTickers.length);
	}
	
	/**
	 * Writes an INDEX line for each image with a non-zero _value whose protocol is 42, 38 or 48;
	 * any message that is not an image is only printed as a bad ticker.
	 */
	private void processIndicies(String[] tickers) {
		int timeOut = 120000;
		long startTime = System.currentTimeMillis();

		QuoddMsg[] msgs = query.WaitMultiSnap(tickers, null, timeOut);

		long timetaken = System.currentTimeMillis() - startTime;
		if (timetaken >= timeOut) System.out.println("TIMED OUT!!!!");
		for (int i=0; i<msgs.length; i++) {
	 		QuoddMsg msg = msgs[i];
	 		if (msg instanceof Image) {
	 			try {
	 				Image img = (Image)msg;
	 				String ticker = img.tkr();
	 				int quoteIndex = ticker.indexOf("\"");
	 				if(quoteIndex != -1)
	 					ticker = ticker.substring(0, quoteIndex);
	 				if(img._value != 0.0 && (img.protocol() == 42 || img.protocol() == 38 || img.protocol() == 48)) {
	 					nonArcaSet.add(ticker + "|" +getFormattedValue(img._value, "#.0000")+"|INDEX");
	 				} 
	 			} catch (Exception e) {
	 				e.printStackTrace();
	 			}					
	 		} else {
	 			String ticker = msg.tkr();
	 			int quoteIndex = ticker.indexOf("\"");
	 			if(quoteIndex != -1)
	 				ticker = ticker.substring(0, quoteIndex);
	 			System.out.println("(INDICIES)Bad ticker "+ ticker);
	 		}
		}
	}

	/**
	 * Fetches the index table synchronously; parseBlobTable keeps the first column of each row.
	 */
	private void fetchIndiciesFromUC() {
		
		BlobTable table = query.SyncGetIndices(new Object());
		parseBlobTable(table);
	}

	private void parseBlobTable(BlobTable blobTable) {

		int rowCount = blobTable.nRow();
		for(int count = 0; count < rowCount; count++) {
			String ticker = blobTable.GetCell( count, 0 );
			// Filtering out indices with these suffixes
			if( !ticker.endsWith(".SO") && !ticker.endsWith(".NV")  && !ticker.endsWith(".DV") && !ticker.endsWith(".TC") && !ticker.endsWith(".EU") && !ticker.endsWith(".IV")) {
				indiciesSet.add(ticker);
			}
		}
	}
	
	/**
	 * Converts a primary-market code to the suffix used in qualified symbols: ARCX to P, XASE to
	 * A, XNYS to N and XNAS to T. XOTC, XTSE and XTSX map to longer names.
	 */
	private String getMappedExchangeCode(String exchange) {
		
		if(exchange.equals("ARCX"))
			return "P";
		else if(exchange.equals("XASE"))
			return "A";
		else if(exchange.equals("XNYS"))
			return "N";
		else if(exchange.equals("XOTC"))
			return "OTCBB";
		else if(exchange.equals("XTSE"))
			return "Toronto";
		else if(exchange.equals("XTSX"))
			return "TSX Venture";
		else if(exchange.equals("XNAS"))
			return "T";
		
		return exchange;
	}
	
	/**
	 * Overwrites the file with one set entry per line, each ending in CRLF. Lines follow HashSet
	 * iteration order and are not sorted. An exception is printed, and the file may be left partly
	 * written.
	 */
	private void writeToFile(String fileName, HashSet<String> set) {
		
		try {
			FileWriter wr = new FileWriter(new File(fileName));
			for(String line: set) {
				wr.write(line);
				wr.write("\r\n");
			}
			wr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Copies the set into an array of the same size, in iteration order, for WaitMultiSnap.
	 */
	private String[] getNormalizedTickers(HashSet<String> tickerSet) {
		String[] normalizedTickerArray = new String[tickerSet.size()];
		int count = 0;
		for(String ticker: tickerSet) {
			normalizedTickerArray[count] = ticker;
			count++;
		}
		return normalizedTickerArray;
	}
	
	/**
	 * Maps category letters to exchange suffixes: Q, S and G all become T, and any other letter
	 * gives an empty string.
	 */
	@SuppressWarnings("unused")
	private String getCategory(char cat) {
	
		switch(cat) {
			case 'P':
				return "P";
			case 'A':
				return "A";
			case 'N':
				return "N";
			case 'Q':
			case 'S':
			case 'G':
				return "T";
			default:
				return "";
		}
	}
	
	/**
	 * Opens the channel with message logging on, byte logging off, no initial tickers and query
	 * type 'S', then starts it.
	 */
	private void initializeSnapChannel() {
		
		boolean bMsgLog = true;
		boolean bByteLog = false;

		char qry = 'S';
		initializeSnap(null, bMsgLog, bByteLog, isSync, false, qry);
		executeSnaps();
		System.out.println("Snap channels initialized ");
	}
	
	private void initializeSnap(String[] tkrs, boolean bMsgLog, boolean bByteLog, boolean sync, boolean bAll, char qry) {
		
		// The channel is created at most once; later calls leave query and isSync as they are.
		if (query == null) {
			query = new Snap(tkrs, bMsgLog, bByteLog, sync, bAll, qry);
			isSync = sync;
		}
	}
	
	/**
	 * In synchronous mode this method blocks in WaitSync before any snapshot is sent.
	 */
	private void executeSnaps() {
		
		query.Start();
		if (isSync) query.WaitSync();
		System.out.println("Options.executeSnaps for channel");
	}
	
	/**
	 * Rounds to the pattern and parses the text back into a Double. With "#.0000", 12.34567
	 * becomes "12.3457" and then 12.3457, while 5.1 becomes "5.1000" and then 5.1, so trailing
	 * zeros are not kept. If parsing throws, for example when the default locale writes a decimal
	 * comma, the unrounded value is returned.
	 */
	private Double getFormattedValue(Double value, String format) {
		Double formattedValue = value;
		try {
			DecimalFormat decimalFormat = new DecimalFormat(format);
			formattedValue = Double.valueOf(decimalFormat.format(value));
		} catch (Exception e) { }
		return formattedValue;
	}
	
	/**
	 * Gives the full exchange name used as the third output field; codes without a mapping pass
	 * through unchanged.
	 */
	private String getExchange(String exchange) {
		if(exchange.equals("ARCX"))
			return "ARCA";
		else if(exchange.equals("XASE"))
			return "AMEX";
		else if(exchange.equals("XNYS"))
			return "NYSE";
		else if(exchange.equals("XOTC"))
			return "OTCBB";
		else if(exchange.equals("XTSE"))
			return "Toronto";
		else if(exchange.equals("XTSX"))
			return "TSX Venture";
		else if(exchange.equals("XNAS"))
			return "Nasdaq";
		else
			return exchange;		
	}
	
	/**
	 * Builds "_", then today's date as two-digit month, two-digit day and four-digit year, then
	 * ".out". Each day's run writes new files, and a second run on the same day overwrites them.
	 */
	private String getFilePostfix(){
		DateFormat formatter = new SimpleDateFormat("MMddyyyy");
		return "_"+formatter.format(new Date())+".out";
	}

	/**
	 * Looks only under the "BILL" key and keeps the yield of the last entry whose issue is exactly
	 * "BILL 3MO". A null or empty map leaves tb3mValue at 0.0.
	 */
	public void setTB3M(HashMap<String, ArrayList<BillDataBean>> streetSoftTreasuryMap) {
		
		if(streetSoftTreasuryMap != null && streetSoftTreasuryMap.size() >= 1){
			ArrayList<BillDataBean> beansList = streetSoftTreasuryMap.get("BILL");
			for (BillDataBean billDataBean : beansList) {
				String issue = billDataBean.getIssue();
				if(issue.equals("BILL 3MO"))
					tb3mValue = billDataBean.getYield();
			}
		} else {
			System.out.println("Got no data from street soft file");
		}
	}
}
