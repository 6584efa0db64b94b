package ntp.streetsoft.collector;

import ntp.logger.NTPLogger;
import ntp.streetsoft.util.StreetSoftProperty;
import ntp.util.FTPClient;

public class StreetSoftInterestRateCollector {

    
    /**
     * Stays null until setDestinationFileName is called, so it must be set before
     * collectStreetSoftwareData runs.
     */
    private String destinationFile;//Local file the downloaded data is written to

    /**
     * Runs a single collection into DESTINATION_FILE, the file its readers parse.
     * @param args
     */
    public static void main(String[] args) {
        StreetSoftInterestRateCollector collector =new StreetSoftInterestRateCollector();
        collector.setDestinationFileName(StreetSoftProperty.getInstance().getProperty("DESTINATION_FILE"));
        collector.collectStreetSoftwareData();
    }

    /**
     * Connect to the street software FTP server and download the remote file
     * to the local destination file
     */
    public void collectStreetSoftwareData() {
        FTPClient client = null;
        String host = "";
        String user = "";
        String password = "";
        String remoteFile = "";
        
        try {
            host = StreetSoftProperty.getInstance().getProperty("HOST");
            user = StreetSoftProperty.getInstance().getProperty("USER");
            password = StreetSoftProperty.getInstance().getProperty("PASSWORD");
            remoteFile = StreetSoftProperty.getInstance().getProperty("REMOTE_FILE");
            client = new FTPClient();
            client.setHost(host);
            client.setPassword(password);
            client.setUser(user);
            client.setRemoteFile(remoteFile);
            // The file is downloaded only when connect returns true. A failed connect is only
            // logged, and the caller is not told.
            if(client.connect()) 
                client.downloadFile(destinationFile);
            else
                NTPLogger.error("Cannot connect with ftp server");
        }
        catch(Exception e) {
            // Any failure, from a property lookup through the download, is printed here and
            // swallowed, so callers cannot tell that a collection failed.
            e.printStackTrace();
        }
    }
    
    /**
     * This method sets the destination file name
     * @param destinationFile
     */
    public void setDestinationFileName(String destinationFile) {
        this.destinationFile = destinationFile;
    }
}
