/*
 * Logs the entries of a RunTimeStats file at debug level under the STATS logger. The constructor
 * asks RunTimeStats how many entries the file holds and opens it only when that count is non-zero.
 * printStat then walks the entries in index order and formats each one by its type code.
 */
package ntp.tsqdb.util;

import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.util.RunTimeStats;

import ntp.util.logger.LogHandler;
import ntp.util.logger.LogManager;

public class NTPStatPrinter 
{
	LogHandler logger;
	private String fileName;
	private long maxStat=0L;
	private RunTimeStats st=null;
	
	public NTPStatPrinter(String fileName)
	{
		LogManager.getInstance();
    	logger = LogManager.getLogger("STATS");
		this.fileName = fileName;
		// A size of zero leaves st null, and printStat treats that as nothing to print.
		if( (maxStat=RunTimeStats.size( fileName )) == 0L ){
			return;
		}
		st = new RunTimeStats(fileName, (int)maxStat, true);
	}

	public void printStat() 
	{
		if( maxStat==0 || st==null ){
			return;
		}
		for(int x = 0; x < maxStat; x++)
		{
			RunTimeStats.Stat rs=st.GetStat(x);
			// The first missing entry ends the walk, even if maxStat is larger.
			if( rs==null ){
				break;
			}
			
			// Type codes other than T, B, D and L fall through the switch and are not logged.
			switch( rs._type )
	    	{
			case 'T':
				RunTimeStats.TimeStat ts = (RunTimeStats.TimeStat) rs;
	            String ostr = QuoddMsg.pDateTimeMs( ts._val );
	            logger.logDebug("STATS {} ,{} - {}", fileName, ts._name, ostr );
	            break;
			
			case 'B':
				RunTimeStats.BoolStat bs = (RunTimeStats.BoolStat) rs;
	            String pm = bs._val ? "YES" : "NO" ;
	            logger.logDebug("STATS {} ,{} - {}", fileName, bs._name, pm);
	            break;
			
			case 'D':
				RunTimeStats.DoubleStat ds=(RunTimeStats.DoubleStat) rs;
				logger.logDebug("STATS {} ,{} - {}", fileName, ds._name, ds._val);
	            break;

			case 'L':
	            RunTimeStats.LongStat ls = (RunTimeStats.LongStat) rs;
				logger.logDebug("STATS {} ,{} - {}", fileName, ls._name, ls._val);
	            break;
	    	}
		}
	}
}
