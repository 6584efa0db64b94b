package ntp.futures.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpotDataUtility {

	public static void main(String[] args) {
		
		
	}
	
	/**
	 * Writes a header line (a comment to Properties.load), then "key=a,b," per entry. A null or empty list writes "key=". dir is
	 * joined to the file name as is, so it needs a trailing separator.
	 */
	public String writeToFile(Map spotSymbolMap, String dir) {
		
		System.out.println("map is "+ spotSymbolMap +"  and dir is "+dir);
		String responseString = "SUCCESS";
		try {
			FileWriter fstream = new FileWriter(dir + "futureSpotSymbol.txt");
			BufferedWriter out = new BufferedWriter(fstream);
			
			out.write("#$$Future Spot Symbol Map$$");
			out.newLine();
			
			Iterator it = spotSymbolMap.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        String key = (String)pairs.getKey();
		        out.write(key + "=");
		        List list = (List)pairs.getValue();
		        if(null != list && list.size() > 0) {
		        	Iterator iter = list.iterator();
		        	while(iter.hasNext()) {
		        		// Backslashes become '/' because Properties.load reads '\' as an escape.
		        		out.write(((String)iter.next()).replaceAll("\\\\", "/")+",");
		        	}
		        }
		        out.newLine();
		    }
			out.close();
		}catch (Exception e) {
			responseString = "FAILURE";
			e.printStackTrace();
			System.err.println("Error: " + e.getMessage());
		}
		
		return responseString;
	}
	
	public String delete(String dir) {
		
		String responseString = "SUCCESS";
		// Also returns FAILURE when the file does not exist.
		boolean success = new File(dir + "futureSpotSymbol.txt").delete();
		if(!success) {
			responseString = "FAILURE";
		}
		return responseString;
	}
}
