/*
 * Keeps one lazily created JDBC connection in a static field shared by all callers: getConnection
 * opens it on first use from the URL, user and password properties, and closeConnection closes it
 * and clears the field so the next getConnection opens a new one.
 */
package ntp.corp.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class DBManager 
{
	private static Connection connection = null;

	private DBManager()
	{
		
	}
	public static void closeConnection()
	{
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		// Cleared even when close throws, so a later getConnection retries instead of returning a
		// broken connection.
		connection = null;
	}
	//To get DB Connection
	public static Connection getConnection() 
	{
		if(connection == null)
		{
			try 
			{
				System.out.println("Connection is null, so creating a new one ");
				
				String dburl = DBProperty.getProperty("oracle.url");
				String user = DBProperty.getProperty("oracle.user");
				String pwd = DBProperty.getProperty("oracle.password");
							
				// The string has no whitespace, so the single token is the whole driver class
				// name, and loading that class registers the driver with DriverManager.
				StringTokenizer tokens = new StringTokenizer("oracle.jdbc.driver.OracleDriver");
				String driver=tokens.nextToken();
				Class.forName(driver);
				connection = DriverManager.getConnection(dburl,user,pwd);
				System.out.println("Connection returned: " +connection);
			} catch(Exception exception) {
				
				exception.printStackTrace();			
			}
		}

		// Returns null when opening failed, because the exception above is only printed.
		return connection;
	}

}
