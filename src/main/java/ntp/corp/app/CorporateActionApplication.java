/*
 * Runs one corporate-action batch: the first argument picks today's or tomorrow's events, the
 * collector gathers and reports the tickers, and the outcome is written through a batch monitor.
 * Status starts as FAILURE and becomes SUCCESS only when the collector returns without throwing.
 */
package ntp.corp.app;

import java.io.IOException;
import java.sql.SQLException;

import ntp.corp.collector.CorpActionTickerCollector;
import ntp.util.BatchMonitor;

public class CorporateActionApplication {


 public static void main(String[] args){
	 
	 
	 boolean isDayToday = true;
	 
	 // With no argument, today is used; any first argument other than "1" selects tomorrow.
	 if(args.length > 0){
		 
		 System.out.println("Arg is "+args[0]);
		 if(args[0].equals("1")) {
			 isDayToday = true;
		 } else {
			 isDayToday = false;
		 }
	 }
	 
	 BatchMonitor monitor = null;
	 String status = "FAILURE";
	 int failed = 0;
	 String reasonForFailure = "";
	 int recordsProcessed = 0;
	 try {
          monitor = new BatchMonitor();
          CorpActionTickerCollector aCorpActionTickerCollector = new CorpActionTickerCollector();
	      recordsProcessed = aCorpActionTickerCollector.fetchTickers(isDayToday);
			
		} catch (Exception e) {
			e.printStackTrace();
			failed = 1;
			// Long messages are cut to their first 254 characters; a null message leaves the
			// reason null.
			if(e.getMessage() != null && e.getMessage().length() >= 254) {
				reasonForFailure = e.getMessage().substring(0,254);
			} else {
				reasonForFailure = e.getMessage();
			}
		} finally {
			// failed stays 0 only when fetchTickers returned without throwing.
			if(failed == 0) {
				status = "SUCCESS";
			}
			if(monitor != null) {
				try {
					// Update errors are only printed, so closeConnection below still runs.
					monitor.updateBatch(status,recordsProcessed,reasonForFailure);
				} catch (IOException e) {
					e.printStackTrace();
				} catch(SQLException ex) {
					ex.printStackTrace();
				}
				monitor.closeConnection();
			}
		}
 }
}
