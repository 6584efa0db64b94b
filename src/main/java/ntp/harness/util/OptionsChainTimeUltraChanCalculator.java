/*
 * Times one option snapshot request for a ticker over an UltraChan built from a host and port,
 * then prints the elapsed milliseconds and the table's row and column counts. The channel is
 * created on first use, started once by executeSnaps, and then queried.
 */
package ntp.harness.util;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.util.UltraChan;

/*
 * To calculate the time taken to return all option chains for a ticker with UltraChan
 * Input needed  : Symbol, HostDetails and port number
 */
public class OptionsChainTimeUltraChanCalculator {
    /**
     * Created on the first calculateChainFetchTime call from ip and port, so setIp and setPort
     * must be called before it.
     */
    private UltraChan query;
    private boolean isRunning;

    private boolean isSync = true;

    private String ip;
    private int port;
    private String ticker;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public OptionsChainTimeUltraChanCalculator() {

    }

    public void calculateChainFetchTime() {

        if (query == null) {
                query = new UltraChan(ip,
                        port, "test", "test", false);
                isSync = true;
            
        }

        executeSnaps();

        String[] flds = {};
        Object obj = new Object();
        // Elapsed time covers only the snapshot call and the nRow and nCol reads, measured in
        // milliseconds.
        long startTime = System.currentTimeMillis();
        BlobTable blob = query.SyncGetOptionSnap(ticker, obj, flds);
        int rowCount = blob.nRow();
        int columnCount = blob.nCol();
        System.out.println("Total time taken to return results for ticker: " + ticker + " = " + (System.currentTimeMillis() - startTime));
        System.out.println("Total number of rows: "+ rowCount);
        System.out.println("Total number of Columns: "+ columnCount);
    }

    /**
     * Starts the channel once per instance; no wait call follows Start, unlike a synchronous
     * setup.
     */
    private void executeSnaps() {
        if (!isRunning) {

            query.Start();
            isRunning = true;

        }
        System.out.println("Options.executeSnaps for channel");
    }

    public static void main(String[] args){

      try{
        String ip = args[0];
        String portNumber = args[1];
        String ticker = args[2];

        int port = Integer.parseInt(portNumber);

        OptionsChainTimeUltraChanCalculator cal = new OptionsChainTimeUltraChanCalculator();
        cal.setTicker(ticker);
        cal.setPort(port);
        cal.setIp(ip);

        cal.calculateChainFetchTime();
        
        System.exit(0);

      }
      catch(Exception e){
        // Reached on any exception, including a missing argument, a non-numeric port, or a failure
        // inside the fetch.
        System.out.println("Please specify the correct IP, PORT and Ticker");
      }

        
    }
}
