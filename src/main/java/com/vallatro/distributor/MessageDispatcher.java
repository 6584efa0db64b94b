package com.vallatro.distributor;

import com.rentaro.util.Environment;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
class MessageDispatcher
This class listens on the configured port (default 4444) for connections.  Once a new
connection arrives, a DataRunner is created for the client on its own thread and
registered in the runners table.  Each DataRunner has an unique message queue that
is not shared with any other DataRunner objects.  The method addMessage() simply adds
the current data item to the queue of each registered DataRunner.
*/
public class MessageDispatcher implements Runnable {

	/**
	 * Runners keyed by Integer id; Hashtable keeps single put, remove and get calls synchronized.
	 */
	public Hashtable runners = new Hashtable();

	/**
	 * Every runner receives the same object reference; each runner keeps only the latest item per
	 * key.
	 */
	public void addMessage(String key, Object o){
		// A copy taken under the table's lock, so a client connecting or leaving meanwhile does
		// not break the iteration.
		Iterator it = new ArrayList(runners.values()).iterator();
		DataRunner dr = null;
		while(it.hasNext()){
			dr = (DataRunner)it.next();
			dr.addMessage(key, o);
		}
	}
	
	public static void main(String[] args) throws IOException {
	  
		MessageDispatcher dispatcher = new MessageDispatcher();
		dispatcher.run();

	}
	
	public void run(){

	    System.out.println("In run of Message Dispatcher");
	    int portNumber = 4444;
	    try{
	      // A failed init is only logged; the lookups below still run.
	      Environment.init();
	    }catch(Exception e){
	      System.err.println("Unable to initialize Environment object - " + e.getMessage());
	      e.printStackTrace();
	    }
	    try{
	      // Integer.parseInt(null) also throws NumberFormatException, so a missing key falls back
	      // to 4444 as well.
	      portNumber = Integer.parseInt(Environment.get("MESSAGE_DISPATCHER_PORT_NUMBER"));
	      System.out.println("MessageDispatcher - listening on port : " + portNumber);
	    }catch(NumberFormatException nfe){
	      System.err.println("Unable to parse MESSAGE_DISPATCHER_PORT_NUMBER from environment.properties file - defaulting to port number 4444");
	    }
	    int bufferSize = 1024 * 100; // 100k
	    try{
	      bufferSize = Integer.parseInt(Environment.get("MESSAGE_DISPATCHER_SOCKET_BUFFER_SIZE"));
	      // A zero or negative size is replaced by 102400 (1024 * 100).
	      if(bufferSize <= 0){
	        System.out.println("Invalid socket buffer size : " + bufferSize + ".  Defaulting to 102400 bytes.");
	        bufferSize = 1024*100;
	      }
	      System.out.println("MessageDispatcher - socket buffer size : " + bufferSize);
	    }catch(NumberFormatException nfe){
	      System.err.println("Unable to parse MESSAGE_DISPATCHER_SOCKET_BUFFER_SIZE from environment.properties file - defaulting to " + bufferSize + " bytes.");
	    }
	    
	    ServerSocket serverSocket = null;
	    
	    try {
	    	serverSocket = new ServerSocket(portNumber);
	    	System.out.println("MessageDispatcher - server socket configured ... awaiting connections.");
	    } catch (IOException e) {
	    	System.err.println("Could not listen on port: "+portNumber);
	    	// Failing to bind here, or to accept below, exits the whole process with status -1.
	    	System.exit(-1);
	    }

	    Socket clientSocket = null;
	    int id = 0;
	    int tid = 0;
	    while (true) {

	    	clientSocket = null;

	    	try {	    		
	    		clientSocket = serverSocket.accept();
	    	} catch (IOException e) {
	    		System.out.println("Accept failed : " + e.getMessage());
	    		e.printStackTrace();
	    		System.exit(-1);
	    	}
	    	
	    	try {
	    		clientSocket.setSendBufferSize(bufferSize);
	    		// The id advances only after the buffer size is set, so a socket rejected here
	    		// uses no id.
	    		tid = id++;
	    	} catch (Exception sockEx) {
	    		System.out.println("Unable to set socket's send buffer size : " + sockEx.getMessage());
	    		sockEx.printStackTrace();
                continue;
	    	}
	    	
			try{
				BufferedOutputStream bos = new BufferedOutputStream (clientSocket.getOutputStream(), bufferSize);
				DataRunner dr = new DataRunner(bos, this, tid);
				Thread t = new Thread(dr);
				t.start();
				// The thread starts before registration, so it receives messages only once put has
				// run.
				runners.put(new Integer(tid), dr);
			}catch(Exception e){
				e.printStackTrace();
				// If the failure came before put, nothing is registered under tid and remove does
				// nothing.
				remove(tid);
			}
	    	
	    }
	}

	public void remove(int id){
		DataRunner dr = (DataRunner)runners.remove(new Integer(id));
		if(dr!=null){
			dr.stop();
		}
	}	

}
