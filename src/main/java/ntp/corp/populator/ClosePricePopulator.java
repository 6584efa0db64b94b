/*
 * Sends CLOSE field updates over a line-based socket at TELNET_IP and TELNET_PORT. updatePrices
 * only buffers one UPD line per call in the PrintWriter; executeCommand flushes them, reads the
 * reply, collects the text from "Error" onward of each error line joined by "<br>", and closes the
 * socket, so one instance serves one batch.
 */
package ntp.corp.populator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;

import ntp.util.CPDProperty;

public class ClosePricePopulator {
    private Socket telnet;
    private  PrintWriter printWriter;
	private  static Connection aConnection;
	private int count = 0;

	public ClosePricePopulator() throws UnknownHostException, IOException {
		
		CPDProperty prop = CPDProperty.getInstance();
		String ip = "localhost";
		// These defaults are overwritten by the properties; a missing port makes parseInt throw.
		int port = 2200;
		ip = prop.getProperty("TELNET_IP");
		port = Integer.parseInt(prop.getProperty("TELNET_PORT"));
		telnet = new Socket(ip,port);
		printWriter = new PrintWriter(telnet.getOutputStream());
	} 
	
     public void updatePrices(String ticker,double price) throws SocketException{
    	 telnet.setKeepAlive(true);
    	 // For ticker ABC and price 1.5 this builds <UPD Name="ABC" FieldName="CLOSE"
    	 // Value="1.5"/>.
    	 String cmd = "<UPD Name=\""+ticker+"\" FieldName=\"CLOSE\" Value=\""+price+"\"/>";
    	 System.out.println(cmd);
    	printWriter.print(cmd+"\n");
       
     }
      public String executeCommand() throws IOException {
    	  String errorMessage = "";
    	  printWriter.flush();

    	  BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(telnet.getInputStream()));
    	String data = bufferedReader.readLine();
    	  // Reads until a line contains </EXAMPLES> or the stream ends; the first line read is
    	  // never checked for "Error".
    	  while(data != null && !data.contains("</EXAMPLES>")) {
    		System.out.print("test1  "+data);
    		
    		data = bufferedReader.readLine();
    		if(data != null && data.contains("Error")) {
    			errorMessage = errorMessage+ data.substring(data.indexOf("Error"))+"<br>";
    		}  	  
    		}
    	  for(int i = 0; i < count;i++) {
    		  System.out.println("test2   "+data);
    		  data = bufferedReader.readLine();
    		  if(data != null && data.contains("Error")) {
    			  errorMessage = errorMessage + data.substring(data.indexOf("Error"))+"<br>";
      		}  	  
    	  }
    	  
    	  
    	  telnet.close();
    	  bufferedReader.close();
    	  
    	  System.out.println("its done");
    	  return errorMessage;
      }
     
     
}
