package ntp.streetsoft.controller;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ntp.bean.BillDataBean;
import ntp.logger.NTPLogger;
import ntp.streetsoft.parser.StreetSoftwareInterestRateParser;
import ntp.streetsoft.util.StreetSoftProperty;

/**
 * Eagerly created singleton; the private constructor keeps callers on getInstance.
 */
public class StreetSoftwareDataFeedController {

    
    private static StreetSoftwareDataFeedController instance = new StreetSoftwareDataFeedController();
    
    public static StreetSoftwareDataFeedController getInstance() {
        return instance;
    }
    
    /**
     * Get the Destination file name to parse Treasury data
     * If not found then return null
     * @return
     */
    public HashMap<String,ArrayList<BillDataBean>> getStreetSoftDataMap() {
        try {
            // Returns null when the configured file does not exist, and also when any exception is
            // thrown. Callers must treat null as "no data".
            String destinationFile = StreetSoftProperty.getInstance().getProperty("DESTINATION_FILE");
            boolean fileExists = new File(destinationFile).exists();
            NTPLogger.info("Is file " +destinationFile + " present for parsing? "+fileExists);
            if(!fileExists) return null;
            return getStreetSoftTreasuryData(destinationFile);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Get the treasury data from the given file
     * @param destinationFile
     * @return
     */
    public HashMap<String,ArrayList<BillDataBean>> 
                getStreetSoftTreasuryData(String destinationFile) {
        // Parse the local file and access the treasury data from the parsed data
        StreetSoftwareInterestRateParser dataParser = new StreetSoftwareInterestRateParser();
        HashMap<String,ArrayList<BillDataBean>> hashMap =  dataParser.parseTreasuryData(destinationFile);
        // The count is the number of map keys, not the total number of beans across the lists.
        NTPLogger.info("Got treasury data: count- " +hashMap.size());
        return hashMap; 
    }
    
    private StreetSoftwareDataFeedController() {
        
    }
}
