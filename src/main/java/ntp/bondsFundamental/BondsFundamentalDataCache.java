/*
 * Loads bond fundamentals from the database into an in-memory map keyed by ticker and serves
 * lookups from that map. A lazily created singleton owns the map. loadBondsFundamentalData must
 * run before getFundamentalData can return anything, and a later load adds to or overwrites
 * entries without clearing the map first. The query text comes from DBProperty and falls back to a
 * built-in default.
 */
package ntp.bondsFundamental;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

import ntp.bonds.bean.BondsFundamentalDataBean;
import ntp.marketScanner.DBManager;
import ntp.util.DBProperty;

public class BondsFundamentalDataCache {
	
	private static volatile BondsFundamentalDataCache instance;
	private HashMap<String, BondsFundamentalDataBean> bondsDataCache;
	
	private BondsFundamentalDataCache(){
		bondsDataCache = new HashMap<String, BondsFundamentalDataBean>();
	}
	
	/**
	 * Uses double-checked locking: the volatile field lets the unsynchronised check see a fully
	 * built instance, and the lock makes sure only one instance is created.
	 */
	public static BondsFundamentalDataCache getInstance(){
		if(instance==null){
			synchronized (BondsFundamentalDataCache.class) {
				if(instance==null){
					instance = new BondsFundamentalDataCache();
				}
			}
		}
		return instance;
	}

	/**
	 * Method to load Bonds Fundamental data into memory cache
	 */
	public void loadBondsFundamentalData(){

		Connection conn = DBManager.getConnection();
		try (Statement stmt = conn.createStatement()) {

			BondsFundamentalDataBean bean;

			// A configured query must return seven columns in the order they are read below, since
			// the columns are fetched by position.
			String query = DBProperty.getInstance().getProperty("BONDS_FUNDAMENTAL_QUERY");
			
			if(query==null){
				// The default query selects a constant string as its seventh column, so every row
				// gets the same exchange.
				query = "SELECT TICKER,CUSIP,ISSUERNAME,MATURITYDATE," +
					"INTERESTRATE,FACEVALUE,'ARCA Bonds' FROM bonds_fundamental_data";
			}
			
			System.out.println(new Timestamp(System.currentTimeMillis())+" Executing oracle query - "+query);
			ResultSet rs = stmt.executeQuery(query);

			// When two rows share a ticker, the later row replaces the earlier one, so only the
			// last row read for that ticker stays cached.
			while(rs.next()){
				bean = new BondsFundamentalDataBean();	
				String ticker = rs.getString(1);
				bean.setTickerName(ticker);
				String cusip = rs.getString(2);
				bean.setCusip(cusip);
				String issuerName = rs.getString(3);
				bean.setIssuerName(issuerName);
				String maturityDate = rs.getString(4);
					bean.setMaturityDate(maturityDate);
				double interestRate = rs.getDouble(5);
					bean.setInterestRate(interestRate);
				int faceValue = rs.getInt(6);
					bean.setFaceValue(faceValue);
				String exchange = rs.getString(7);
					bean.setExchange(exchange);

				//Adding bean to cache
				bondsDataCache.put(ticker,bean);				
			}
			// The logged count is the map size, so it includes entries left from earlier loads and
			// counts each duplicate ticker only once.
			System.out.println(new Timestamp(System.currentTimeMillis())+" Total no of records bond processed "+bondsDataCache.size());
		} catch(Exception e) {
			// Errors are printed and not thrown, so rows already put into the map stay cached and
			// the connection is still closed below.
			e.printStackTrace();
		}
		// Closing the statement closed its result set; the shared connection is closed too, so
		// the next load opens a new one.
		DBManager.closeConnection();
	}
	
	/**
	 * Returns null for a ticker that was never loaded, or for any ticker before the first load.
	 */
	public BondsFundamentalDataBean getFundamentalData(String tickerName) { 
		return bondsDataCache.get(tickerName) ;
	}

}
