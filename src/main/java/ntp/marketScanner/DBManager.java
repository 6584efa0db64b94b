/*
 * Holds one lazily created, shared JDBC connection. getConnection opens it on first use from the
 * oracle.url, oracle.user and oracle.password properties. closeConnection closes it and clears the
 * field so the next getConnection call opens a new one.
 */
package ntp.marketScanner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class DBManager {
	private DBManager(){

	}

	private static Connection connection = null;
	
	public static void closeConnection(){
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Cleared even when close throws, so the next getConnection always tries a fresh
		// connection.
		connection = null;
	}

	public static Connection getConnection() {
		
		if (connection == null) {
			
			try {

				System.out.println("Connection is null, so creating a new one ");
				
		        String dburl  = DBProperty.getProperty("oracle.url");
		        String user   = DBProperty.getProperty("oracle.user");
				String pwd    = DBProperty.getProperty("oracle.password");

				// The string has no whitespace, so the single token is the whole driver class
				// name.
				StringTokenizer tokens 		= new StringTokenizer("oracle.jdbc.driver.OracleDriver");
				String 	driver				= tokens.nextToken();
				Class.forName(driver);          

				connection = DriverManager.getConnection(dburl, user, pwd);
				System.out.println("Connection returned: " + connection);
				
				System.out.println("Connection returned: " + connection);
				
			} catch (Exception exception) {
				// On any failure the field stays null, and null is what the caller gets back.
				exception.printStackTrace();
			}
		}
		return connection;
		
	}
}
