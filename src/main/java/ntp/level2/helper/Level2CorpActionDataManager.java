package ntp.level2.helper;

import java.sql.ResultSet;
import java.sql.Statement;

import ntp.db.connection.DatabaseConnectionManager;
import ntp.level2.util.Level2Utility;

public class Level2CorpActionDataManager {
	
	public static void updateTickerExchangeJumpMapFromDB() {
		// The connection is the shared one of DatabaseConnectionManager and stays open; the
		// statement, and with it the result set, is closed at the end.
		try (Statement stmt = DatabaseConnectionManager.getConnection().createStatement()) {
			
			// Only rows effective today are read; effective_date is compared with today's date
			// rendered as mm/dd/yyyy.
			ResultSet rs = stmt.executeQuery("select primary_ticker, exchange_code, next_exchange from mergent_corporate_data where description ='Exchange Change' and effective_date=TO_CHAR(sysdate, 'mm/dd/yyyy')");
			
			while(rs.next()) {
				String ticker = rs.getString(1);
				String currentExchg = rs.getString(2);
				// Same-exchange rows and ARC/ASE or NBB/OTC moves in either direction are not
				// filtered. A null exchange code throws, which ends the whole load in the catch.
				String nextExchg = rs.getString(3);
				
				// if ARCA <=> ASE jump don't filter
				// Skip if all equal (just junk)
				
				
				if (! (currentExchg.equals(nextExchg) || 
						( currentExchg.equalsIgnoreCase("ARC") && nextExchg.equalsIgnoreCase("ASE") ) ||
						( currentExchg.equalsIgnoreCase("ASE") && nextExchg.equalsIgnoreCase("ARC") ) ||
						( currentExchg.equalsIgnoreCase("NBB") && nextExchg.equalsIgnoreCase("OTC") ) ||
						( currentExchg.equalsIgnoreCase("OTC") && nextExchg.equalsIgnoreCase("NBB") ) )) {
					
					System.out.println("Ticker from DB (corp action) " + ticker);
					
					// The filter is chosen by the current exchange. Exchanges missing from
					// EXCHG_PROTOCOL_DATA leave the ticker unfiltered.
					String protocols = Level2Utility.getProtocolToBeFiltered(currentExchg);
					
					if (protocols != null) {
						ExchangeJumpTickerCache.updateExchgJumpTkrMap(ticker, protocols);
					}
				} else {
					System.out.println("Exchg Jump map not updated for " + ticker + " with current/next exchgs: " + currentExchg + "/" + nextExchg);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
