/*
 * Runs the whole exchange load once. The equity populator runs first, then the indices and
 * mutual-fund populator, each through initializeTickers, getExchanges and updateDatabase, and a
 * cache-clear request comes last. A process-monitoring URL gets a RUNNING report at the start. At
 * the end it gets SUCCESS or FAILURE, with the summed record count and any failure message.
 */
package ntp.equity.exchange;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;

import ntp.util.DBProperty;

public class ExchangePopulator {

	

	public static void main(String args[]) {

		boolean status =true;
		String reasonForFailure="";
		int recordsProcessed = 0;
		try {
			fireProcessStatus(TYPE_INSERT,STATUS_RUNNING,0,"");
			EquityExchangePopulator equityPopulator = new EquityExchangePopulator();
			equityPopulator.initializeTickers();
			equityPopulator.getExchanges();
			// Any exception here stops the run before the indices step starts.
			int equityRecordsProcessed = equityPopulator.updateDatabase();
			IndicesMFExchangePopulator indicesPopulator = new IndicesMFExchangePopulator();
			indicesPopulator.initializeTickers();
			indicesPopulator.getExchanges();
			int indicesPopulatorRecordsProcessed = indicesPopulator.updateDatabase();
			// Set only once both updates succeed, so a failed run reports a count of 0.
			recordsProcessed = equityRecordsProcessed + indicesPopulatorRecordsProcessed;
			// clearFundamentalCache catches its own errors, so they cannot turn the run into a
			// failure.
			clearFundamentalCache();	
			System.out.println(new Timestamp(System.currentTimeMillis())	+ " Process complete");

		} catch (Exception e) {
			e.printStackTrace();
			status = false;
			// Messages are cut to their first 254 characters, so a 300-character message keeps
			// characters 0 to 253. A null message stays null.
			if(e.getMessage() != null && e.getMessage().length() >= 254 ){
				reasonForFailure = e.getMessage().substring(0,254);
			}
			else{
				reasonForFailure = e.getMessage();
			}
		} catch(Error e){
			e.printStackTrace();
			status = false;
			if(e.getMessage() != null && e.getMessage().length() >= 254 ){
				reasonForFailure = e.getMessage().substring(0,254);
			}
			else{
				reasonForFailure = e.getMessage();
			}
		}finally{
			if(status){
				fireProcessStatus(TYPE_UPDATE,STATUS_SUCCESS,recordsProcessed,reasonForFailure);
			}
			else{
				fireProcessStatus(TYPE_UPDATE,STATUS_FAILURE,recordsProcessed,reasonForFailure);
			}
		}
	}
	/**
	 * Built once at class load, so the start and end reports of a run share one id, and each run
	 * gets a different one.
	 */
	private static final String PROCESS_ID = "exchangePopulator"+ System.currentTimeMillis();
	private static final String PROCESS_NAME = "exchangePopulator";
	private static final String COMMENT = "exchangePopulator.log";
	private static final String TYPE_INSERT = "INSERT";
	private static final String TYPE_UPDATE = "UPDATE";
	private static final String STATUS_RUNNING = "RUNNING";
	private static final String STATUS_SUCCESS = "SUCCESS";
	private static final String STATUS_FAILURE = "FAILURE";

	/**
	 * Only the reason is URL-encoded before the query string is built; a null reason appears as
	 * the text null. Reading the input stream sends the GET request and the response body is
	 * ignored. Every exception is printed and swallowed, so a monitoring failure never stops the
	 * job.
	 */
	public static void fireProcessStatus(String type, String status, int count, String reason){
		try{
			if(reason != null && reason.length() > 0)
			reason = URLEncoder.encode(reason,"UTF-8");
			String updatedURL = DBProperty.getInstance().getProperty("PROCESS_MONITORING_URL");
			
			if(updatedURL == null){
				updatedURL = "http://www.feedvendor.example/trading/internal/processMonitor.do"; 
			}
			updatedURL = updatedURL+"?TYPE="+type+"&STATUS="+status +"&PROCESS_ID="+PROCESS_ID+"&PROCESS_NAME="+PROCESS_NAME+
						"&RECORD_COUNT="+count+"&COMMENT="+COMMENT+"&FAILURE_REASON="+reason;
			System.out.println(new Timestamp(System.currentTimeMillis())	+ " Executing Proces "+ 
					"Monitoring Process- "+updatedURL);
			URL url = new URL(updatedURL);
			URLConnection urlConnection = url.openConnection();
			InputStream in = urlConnection.getInputStream();
			in.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends a GET to the configured cache-clear URL, or to the built-in one when the property is
	 * missing. Any failure is printed and swallowed.
	 */
	public static void clearFundamentalCache(){
		try{
			String updatedURL = DBProperty.getInstance().getProperty("FUNDAMENTAL_CLEAR_CACHE_URL"); 
								
			if(updatedURL == null){
				updatedURL = "http://www.feedvendor.example/trading/util/ClearCache.do"; 
			}
			System.out.println(new Timestamp(System.currentTimeMillis())	+ " Executing Fundamental Clear Cache - "+updatedURL);
			URL url = new URL(updatedURL);
			URLConnection urlConnection = url.openConnection();
			InputStream in = urlConnection.getInputStream();
			in.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
