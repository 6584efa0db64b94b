/*
 * Entry point. It reads the treasury data file named by the DESTINATION_FILE property through the
 * controller, passes the resulting map to the close-price generator, and then runs the generator.
 * A load failure is printed and the run continues with a null map, so the output files are still
 * written, with a TB3M value of 0.0.
 */
package ntp.wedbush.application;

import java.util.ArrayList;
import java.util.HashMap;

import ntp.bean.BillDataBean;
import ntp.streetsoft.controller.StreetSoftwareDataFeedController;
import ntp.streetsoft.util.StreetSoftProperty;
import ntp.wedbush.process.WedbushEquityClosePriceGenerator;

public class WedbushApplication {
	
	public static void main(String[] args) {
		
		HashMap<String, ArrayList<BillDataBean>> streetSoftTreasuryMap = null;
		
		try {
			
			StreetSoftwareDataFeedController controller = StreetSoftwareDataFeedController.getInstance();		
			String destinationFile = StreetSoftProperty.getInstance().getProperty("DESTINATION_FILE");
			
			streetSoftTreasuryMap = controller.getStreetSoftTreasuryData(destinationFile);
			
		} catch (Exception e) {
			
			System.out.println("Problem in loading file");
			e.printStackTrace();
			
		}
		
		WedbushEquityClosePriceGenerator generator = new WedbushEquityClosePriceGenerator();
		
		// Must run before embark, because embark writes the TB3M line while it processes indices.
		generator.setTB3M(streetSoftTreasuryMap);
		
		generator.embark();
		
	}
}
