/*
 * Times one option snapshot request for a ticker against a host and port, then prints the elapsed
 * milliseconds and the returned table's row and column counts. The connection is built on first
 * use from the setter values, started once, and then queried; main feeds command-line arguments
 * into this sequence.
 */
package ntp.harness.util;

import QuoddFeed.msg.BlobTable;

/*
 * To calculate the time taken to return all option chains for a ticker
 * Input needed  : Symbol, HostDetails and port number
 */
public class OptionsChainTimeSnapCalculator {

    /**
     * Built from ip and port on the first calculateChainFetchTime call, so the setters must run
     * before it; later setter changes do not reach an existing connection.
     */
    private HarnessSnapUtil query;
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

    public OptionsChainTimeSnapCalculator() {

    }

    public void calculateChainFetchTime() {

        if (query == null) {
                boolean bMsgLog = true;
                boolean bByteLog = false;
                char qry = 'S';
                query = new HarnessSnapUtil(ip,
                        port, null, bMsgLog, bByteLog, isSync, false, qry);
                isSync = true;
            
        }

        executeSnaps();

        String[] flds = {};
        Object obj = new Object();
        // The timer starts after startup and the sync wait, so only the snapshot call and the row
        // and column reads are counted.
        long startTime = System.currentTimeMillis();
        BlobTable blob = query.SyncGetOptionSnap(ticker, obj, flds);
        int rowCount = blob.nRow();
        int columnCount = blob.nCol();
        System.out.println("Total time taken to return results for ticker: " + ticker + " = " + (System.currentTimeMillis() - startTime));
        System.out.println("Total number of rows: "+ rowCount);
        System.out.println("Total number of Columns: "+ columnCount);
    }

    private void executeSnaps() {
        if (!isRunning) {

            query.Start();

            if (isSync) {
                query.WaitSync();
            }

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

        OptionsChainTimeSnapCalculator cal = new OptionsChainTimeSnapCalculator();
        cal.setTicker(ticker);
        cal.setPort(port);
        cal.setIp(ip);

        cal.calculateChainFetchTime();
        
        System.exit(0);

      }
      catch(Exception e){
        // Any exception ends here, not only bad arguments: fewer than three arguments, a port such
        // as "abc", or a failure during the fetch all print this message and skip exit(0).
        System.out.println("Please specify the correct IP, PORT and Ticker");
      }

        
    }
}
