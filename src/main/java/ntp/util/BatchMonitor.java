/*
 * Records one run of a batch process in a database through two stored procedures whose names come
 * from NTPDBProperty. The constructor reads the connection settings and sets the process ID, date
 * and start time. It then opens the connection and at once inserts a RUNNING row. updateBatch
 * later writes the end time and the outcome under the same process ID, and closeConnection closes
 * the connection. The connection is static, so each new instance replaces it and closeConnection
 * closes the one opened last.
 */
package ntp.util;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import ntp.db.util.NTPDBProperty;

public class BatchMonitor {
	public static final String STATUS_RUNNING = "RUNNING";
	public static final String STATUS_SUCCESS= "SUCCESS";
	public static final String STATUS_FAILURE= "FAILURE";
    private static Connection conn =null;
	private CallableStatement callable=null;
    private String processID;
    private String processName;
    private String processDate;
    private String startTime;
    private String endtime=null;
    private String status;
    private int recordsCount=0;
    private String failureReason=null; 
    private String comment;
	public BatchMonitor() throws IOException,SQLException,ClassNotFoundException
	{	 
		 String dburl=NTPDBProperty.getProperty("oracle.url");		 
		 String user=NTPDBProperty.getProperty("oracle.user");
		 String pwd=NTPDBProperty.getProperty("oracle.password");
		 String driver=NTPDBProperty.getProperty("drivers");
		 processName=NTPDBProperty.getProperty("processName");	 
		 comment=NTPDBProperty.getProperty("logFile");
		 // The ID is unique only to the millisecond: a processName of LOAD gives "LOAD_" followed
		 // by the current epoch milliseconds.
		 processID=processName+"_"+System.currentTimeMillis();

		 // The date and the start time are both formatted from this one Calendar reading, so they
		 // describe the same instant in the default time zone.
		 Calendar cal = Calendar.getInstance();
		 DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		 processDate = dateFormat.format(cal.getTime()); 
		 DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		 startTime = timeFormat.format(cal.getTime()); 
		 status=STATUS_RUNNING;
		 Class.forName(driver);
		 conn= DriverManager.getConnection(dburl,user,pwd);
		 insertBatch();
	}

	private void insertBatch() throws IOException,SQLException
	{
	     String storedProcedure=NTPDBProperty.getProperty("BATCH_INSERT");
	     // Only the procedure name is wrapped here, so the property value must carry its own
	     // parameter placeholders, nine for the insert to match the setter indexes below.
	     String sp="{ call "+storedProcedure+" }";
		 System.out.println("Insert SP is "+sp);		
		 callable= conn.prepareCall(sp);
		 callable.setString(1, processID);
		 callable.setString(2, processName);
		 callable.setString(3, processDate);
		 callable.setString(4, startTime);
		 // endtime is still null and recordsCount is 0 at insert; the outcome columns are written
		 // by updateBatch.
		 callable.setString(5, endtime);
		 callable.setString(6, status);
		 callable.setInt(7, recordsCount );
		 callable.setString(8, failureReason);
		 callable.setString(9,comment);
		 callable.execute();
		 System.out.println("Inserted into Batch Monitor process ID: " + processID);
	}

	public void updateBatch(String status_in,int record_count, String reason) throws IOException ,SQLException
	{
		Calendar cal = Calendar.getInstance();
		 DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		 endtime = timeFormat.format(cal.getTime());
	     String storedProcedure=NTPDBProperty.getProperty("BATCH_UPDATE");
	     String sp="{ call "+storedProcedure+" }";
		System.out.println("Update SP is "+sp);		
		 // This call has six placeholders. Only endtime is kept on the instance; status_in,
		 // record_count and reason go straight to the call.
		 callable= conn.prepareCall(sp);
		 callable.setString(1,processID);
		 callable.setString(2,endtime);
		 callable.setString(3,status_in);
		 callable.setInt(4, record_count);
		 callable.setString(5, reason);
		 callable.setString(6,comment);
		 callable.execute();
		 System.out.println("Updated Batch Monitor, process ID: " + processID);
	}
	public static void closeConnection()
	{
		try{
		  conn.close();
		}catch(SQLException e )
		{
		  e.printStackTrace();
		}
	}
}
