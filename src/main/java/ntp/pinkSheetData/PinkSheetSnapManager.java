/*
 * Runs the OTC pink-sheet refresh as a scheduled job. main reports RUNNING to a monitoring URL and
 * loads the BBO ticker list. It snaps an image per ticker and queues the tickers whose image
 * protocol is 9 or 34 through PinkSheetDataPopulator. It then executes the batch, requests reloads
 * of caches 3 and 4, reports SUCCESS with the batch count, and finally calls the fundamental cache
 * reload. Any Exception or Error instead reports FAILURE with a shortened message. All monitoring
 * calls share one PROCESS_ID, so the INSERT and the later UPDATE refer to the same run.
 */
package ntp.pinkSheetData;

import QuoddFeed.msg.Image;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ntp.util.CPDProperty;
import ntp.util.NTPConstants;
import ntp.util.StockRetriever;
import ntp.util.UCSnap;

public class PinkSheetSnapManager {

	private static final String PROCESS_NAME	= "otcList" ;
	private static final String COMMENT			= "otcList.log" ;
	
	private static final String TYPE_INSERT		= "INSERT" ;
	private static final String TYPE_UPDATE		= "UPDATE" ;
	
	private static final String STATUS_RUNNING	= "RUNNING" ;
	private static final String STATUS_SUCCESS	= "SUCCESS" ;
	private static final String STATUS_FAILURE	= "FAILURE" ;
	
	
	public static void main(String[] args) {
		
		String reasonForFailure	= null ;
		int recordsProcessed	= 0 ;
		
		try {
			//Scheduled Process Monitoring
			fireProcessStatus( TYPE_INSERT, STATUS_RUNNING, 0, "" ) ;
			
			System.out.println( new Timestamp(System.currentTimeMillis())+" PinkSheetSnapManager started" ) ;
			
			String exchange = "BBO" ;
			
			System.out.println( new Timestamp(System.currentTimeMillis())+" Connecting with UC IP: "+NTPConstants.IP+ " Port: "+NTPConstants.PORT+" Username: PinkList" ) ;
			System.out.println( new Timestamp(System.currentTimeMillis())+" Fetching ticker list from BBO exchange" ) ;
			StockRetriever.getInstance().populateTickerCache( exchange ) ;
			
			Collection<String> tickerList	= StockRetriever.getInstance().getTickerList() ;
			
			// The set drops duplicate tickers before the snap, so the logged list size can be
			// larger than the number of tickers snapped.
			HashSet<String> tickerSet		= new HashSet<String>( ) ;
			tickerSet.addAll( tickerList ) ;
			System.out.println( new Timestamp(System.currentTimeMillis())+" Ticker list evaluation completed. Total tickers : "+tickerList.size() ) ;
			
			System.out.println( new Timestamp(System.currentTimeMillis())+" Fetching ticker snap to determine image._BBquoted") ;
			HashMap<String, Image> imageMap = UCSnap.getUCImages( tickerSet ) ;
			
			PinkSheetDataPopulator dataPopulator	= new PinkSheetDataPopulator( ) ;
			Set<String> keys = imageMap.keySet() ;
			for (String ticker : keys) {
				Image image = imageMap.get( ticker ) ;
				int protocolId = image.protocol() ;
				//consider UNIQUE_PINK and DUAL_QUOTED_OTCBB
				if (protocolId == 9 || protocolId == 34) {
					// Any nonzero _BBquoted marks a dually quoted ticker; the raw value is passed
					// unchanged as the procedure's flag.
					int dually_quoted	= image._BBquoted ;
					
					if (dually_quoted != 0) {
						System.out.println("otcbb dually quoted ticker " + ticker + " having value "+ dually_quoted);
					}
					else
						System.out.println("unique pink sheet ticker " + ticker + " having value "+ dually_quoted);
					
					dataPopulator.populateSnapData( dually_quoted, ticker ) ;
					
				}
			}
			
			// recordsProcessed stays 0 if anything fails before this point, and a failure report
			// then carries a count of 0.
			recordsProcessed = dataPopulator.executeBatchData( ) ;
			
			// Sent only after the batch has run; an IOException here skips the success report and
			// lands in the failure branch.
			dataPopulator.reloadTomcatCache( 3 ) ;
			dataPopulator.reloadTomcatCache( 4 ) ;
			
			// reasonForFailure is still null here, so no encoding happens and string concatenation
			// writes the text null into FAILURE_REASON.
			fireProcessStatus( TYPE_UPDATE, STATUS_SUCCESS, recordsProcessed, reasonForFailure ) ;
			// Runs after the success report and catches its own exceptions, so it cannot turn a
			// reported success into a failure.
			updateFundamentalCache( ) ;
			System.out.println( new Timestamp(System.currentTimeMillis())+" PinkSheetSnapManager completed" ) ;
		} catch ( Exception e ) {
			e.printStackTrace( ) ;
			// A 300-character message is cut to its first 254 characters; URL encoding happens
			// later, so the sent value can be longer.
			if( e.getMessage() != null && e.getMessage().length() >= 254 ) {
				reasonForFailure	= e.getMessage().substring(0, 254) ;
			}else {
				reasonForFailure	= e.getMessage() ;
			}
			fireProcessStatus( TYPE_UPDATE, STATUS_FAILURE, recordsProcessed, reasonForFailure ) ;
		} catch ( Error er ) {
			er.printStackTrace( ) ;
			if( er.getMessage() != null && er.getMessage().length() >= 254 ) {
				reasonForFailure	= er.getMessage().substring(0, 254) ;
			}else {
				reasonForFailure	= er.getMessage() ;
			}
			fireProcessStatus( TYPE_UPDATE, STATUS_FAILURE, recordsProcessed, reasonForFailure ) ;
		}
	}
	
	/**
	 * Built once when the class is initialised, as otcList followed by the current milliseconds,
	 * so every report from one run uses the same id.
	 */
	private static final String PROCESS_ID		= PROCESS_NAME+System.currentTimeMillis() ;
	
	/**
	 * Swallows every exception, so a monitoring failure never stops or fails the job itself; only
	 * the reason is URL-encoded, and an empty reason is sent as is.
	 */
	private static void fireProcessStatus( String type, String status, int count, String reason ) {
		try {
			if( reason != null && reason.length() > 0 ) {
				reason	= URLEncoder.encode( reason, "UTF-8" ) ;
			}
			String updatedURL	= CPDProperty.getInstance().getProperty( "PROCESS_MONITORING_URL" ) ;
			if( updatedURL == null ) {
				updatedURL = "http://www.datafeed.example/app/internal/processMonitor.do" ;
			}
			updatedURL	= updatedURL+"?TYPE="+type+"&STATUS="+status+"&PROCESS_ID="+PROCESS_ID+"&PROCESS_NAME="+PROCESS_NAME+"&RECORD_COUNT="+count+"&COMMENT="+COMMENT+"&FAILURE_REASON="+reason ;
			System.out.println( new Timestamp(System.currentTimeMillis()) +" Executing Proces Monitoring Process- "+ updatedURL ) ;
			URL url = new URL( updatedURL ) ;
			URLConnection urlConnection = url.openConnection() ;
			
			// Opening the input stream is what sends the request; the response body is not read.
			InputStream in =  urlConnection.getInputStream() ;
			
			in.close();
		} catch ( Exception e ) {
			e.printStackTrace( ) ;
		}
	}
	
	private static void updateFundamentalCache( ) {
		try {
			String updatedURL	= CPDProperty.getInstance().getProperty( "FUNDAMENTAL_RELOAD_URL" ) ;
			if( updatedURL == null) {
				updatedURL	= "http://www.datafeed.example/app/util/ClearCache.do" ;
			}
			// The flag is appended with ?, so a configured URL must not already contain a query
			// string.
			updatedURL = updatedURL + "?UPCLOSETICKER=OTCCACHE" ;
			System.out.println( new Timestamp(System.currentTimeMillis()) +" Executing OTC RELOAD on Fundamental- "+ updatedURL ) ;
			URL url = new URL( updatedURL ) ;
			URLConnection urlConnection = url.openConnection( ) ;
			
			InputStream in =  urlConnection.getInputStream( ) ;
			
			in.close( ) ;
		} catch ( Exception e ) {
			e.printStackTrace( ) ;
		}

	}

}
