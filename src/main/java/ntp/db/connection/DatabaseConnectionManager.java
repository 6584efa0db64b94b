/*
 * Lazily opens one JDBC connection from the driver, URL, user and password properties and returns
 * that static instance to later callers.
 */
package ntp.db.connection;

import java.sql.Connection;
import java.sql.DriverManager;

import ntp.db.util.NTPDBProperty;

public class DatabaseConnectionManager {
	private static Connection conn;

	public static Connection getConnection(){
	
		if(conn == null){
			try {
				String dburl   = NTPDBProperty.getProperty("oracle.url");
				String user    = NTPDBProperty.getProperty("oracle.user");
				String pwd     = NTPDBProperty.getProperty("oracle.password");
				String driver  = NTPDBProperty.getProperty("driver");
				
				Class.forName(driver);
				conn = DriverManager.getConnection(dburl,user,pwd);
			} catch (Exception e) {
				// On failure conn stays null, so null is returned and the next call tries again.
				e.printStackTrace();
			}
		}
		return conn;
	}
}
