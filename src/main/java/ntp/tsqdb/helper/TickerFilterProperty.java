/*
 * Lazily created singleton that loads integer ceiling and floor values from the classpath resource
 * /tickerFilter.properties and falls back to 255 and 0. The constructor loads the file once, and
 * getInstance is synchronized so only one instance is made.
 */
package ntp.tsqdb.helper;

import com.rentaro.util.Logger;

import java.io.InputStream;
import java.util.Properties;

public class TickerFilterProperty {
	
	private static TickerFilterProperty instance = null;
    private Properties tickerRange = null;
    private int parserFilterCeiling = 255; 
	private int parserFilterFloor = 0;
	
	
    private TickerFilterProperty(){
    	getDataFromProperty();
    }
    
    
    public static synchronized TickerFilterProperty getInstance(){
    	
	   if(instance==null){
		 instance = new TickerFilterProperty();	
	   }
	  return instance;	
    }
    
    private void getDataFromProperty(){
	   try 
	   {
	        tickerRange = new Properties();
	        InputStream tickerRangeStream = this.getClass().getResourceAsStream("/tickerFilter.properties");
	        // If the resource is absent the stream is null and load throws, so both defaults stay.
	        tickerRange.load(tickerRangeStream);
	        // A missing key makes parseInt throw. If the ceiling parses but the floor fails, the
	        // ceiling keeps the loaded value while the catch still logs it as a default.
	        parserFilterCeiling = Integer.parseInt(tickerRange.getProperty("PARSER_FILTER_CEILING"));
	        Logger.log("ComStockParser - parser filter ceiling value : "+parserFilterCeiling); 
	        parserFilterFloor = Integer.parseInt(tickerRange.getProperty("PARSER_FILTER_FLOOR"));
	        Logger.log("ComStockParser - parser filter floor value : "+parserFilterFloor);  
	   }
	   catch (Exception e) 
	   {
	           /* 
		       * If this fails, the assumption is that the properties file is missing, we will
		       * assume some default values.
		       */
	           Logger.log("ComStockParser - using default parser filter ceiling ("+parserFilterCeiling+")");
	           Logger.log("ComStockParser - using default parser filter floor ("+parserFilterFloor+")");
	           e.printStackTrace();
	   }    
    }

	/**
	 * Prints on each call and returns a new boxed value.
	 */
	public Integer getCeilingValue(){
		System.out.println("Ceiling : "+parserFilterCeiling);
		return new Integer(parserFilterCeiling);
	}
	
	public Integer getFloorValue(){
		System.out.println("Floor : "+parserFilterFloor);
		return new Integer(parserFilterFloor);
	}
	
}
