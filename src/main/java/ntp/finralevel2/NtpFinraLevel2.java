/*
 * Level2 subclass whose Open does nothing; subscription starts only through subscribeLevel2Ticker,
 * which uses the ticker and flags given to the constructor.
 */
package ntp.finralevel2;

import QuoddFeed.MD.Level2;
import QuoddFeed.util.UltraChan;

public class NtpFinraLevel2 extends Level2 {
	
	
	
	public NtpFinraLevel2(UltraChan uChan, String tkr, int maxRow,
			double tSnap, boolean bLvl2Only) {
		super(uChan, tkr, maxRow, tSnap, bLvl2Only);
		
	}
	
	 public void Open(){}
	 
	 public void subscribeLevel2Ticker (String ticker)
	 {
		 _uChan.SubscribeLevel2( _tkr, _arg, _bLvl2Only,  this);
	 }

}
