/*
 * Converts epoch milliseconds into calendar fields in the JVM's default time zone and either
 * writes them onto message beans or returns them as text. The processDate overloads for the two
 * QTCPDMessageBean types and QTMessageBean share the same steps: they set a structured date plus
 * yyyyMMdd and HHmmss strings. The TSQBean variants pack the time of day into a single int. A time
 * of 0 is treated as no time throughout. appendLeadingZeros does the two-digit padding for all of
 * them, and getDefaultInstance hands out one shared instance.
 */
package ntp.util;

import QuoddFeed.msg.QuoddMsg;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.bean.TSQBean;

import java.util.Calendar;

import ntp.bean.QTCPDMessageBean;

public class DateTimeUtility
{
    private static DateTimeUtility utils = null;
    
    /**
     * Synchronized so two threads calling first at once cannot create two instances; the object
     * has no instance fields, so sharing it shares no state.
     */
    public static synchronized DateTimeUtility getDefaultInstance(){
        if ( utils == null ) {
            utils = new DateTimeUtility();
        }
        return utils;
    }

    private DateTimeUtility() {}
    
    /**
     * Updates a QTCPDMessageBean with the date and time given in "time"
     * @param qtbean a QTCPDMessageBean object
     * @param time epoch milliseconds; 0 clears the trade date and time
     */
    public void processDate(QTCPDMessageBean qtbean, long time){
        if ( qtbean == null ) return;
        // Clearing writes zeros into the structured date and nulls into both strings, so no
        // earlier values are left in place.
        if ( time == 0 ) {
            qtbean.setLastTradeDate(0,0,0,0,0,0,0);
            qtbean.setTradeDate(null);
            qtbean.setLastTradeTime(null);
            return;
        }
        Calendar cal =  Calendar.getInstance();
          cal.setTimeInMillis(time);
          int hours = cal.get(Calendar.HOUR_OF_DAY);
          int minutes = cal.get(Calendar.MINUTE);
          int seconds = cal.get(Calendar.SECOND);
          int currentYear = cal.get(Calendar.YEAR);
          // Calendar.MONTH is zero-based, hence the +1 below; index 2 becomes month 3 and is
          // written "03".
          int currentMonth = cal.get(Calendar.MONTH);
          int currentDay = cal.get(Calendar.DAY_OF_MONTH);
          // The seventh argument is passed as 0 rather than taken from time.
          qtbean.setLastTradeDate(currentYear, currentMonth+1, currentDay, hours, minutes, seconds, 0);
          qtbean.setTradeDate(""+currentYear+""+appendLeadingZeros(currentMonth+1)+""+appendLeadingZeros(currentDay));
          // For example, 09:07:03 gives "090703"; with two-digit padding every field has a fixed
          // width.
          qtbean.setLastTradeTime(""+appendLeadingZeros(hours)+""+appendLeadingZeros(minutes)+""+appendLeadingZeros(seconds));
    }

    /**
     * Updates an equity QTCPDMessageBean with the date and time given in "time"
     * @param qtbean a QTCPDMessageBean object
     * @param time epoch milliseconds; 0 clears the trade date and time
     */
    public void processDate(ntp.equity.bean.QTCPDMessageBean qtbean, long time){
        // Same steps as the QTCPDMessageBean overload above; only the bean class differs.
        if ( qtbean == null ) return;
        if ( time == 0 ) {
            qtbean.setLastTradeDate(0,0,0,0,0,0,0);
            qtbean.setTradeDate(null);
            qtbean.setLastTradeTime(null);
            return;
        }
        Calendar cal =  Calendar.getInstance();
          cal.setTimeInMillis(time);
          int hours = cal.get(Calendar.HOUR_OF_DAY);
          int minutes = cal.get(Calendar.MINUTE);
          int seconds = cal.get(Calendar.SECOND);
          int currentYear = cal.get(Calendar.YEAR);
          int currentMonth = cal.get(Calendar.MONTH);
          int currentDay = cal.get(Calendar.DAY_OF_MONTH);
          qtbean.setLastTradeDate(currentYear, currentMonth+1, currentDay, hours, minutes, seconds, 0);
          qtbean.setTradeDate(""+currentYear+""+appendLeadingZeros(currentMonth+1)+""+appendLeadingZeros(currentDay));
          qtbean.setLastTradeTime(""+appendLeadingZeros(hours)+""+appendLeadingZeros(minutes)+""+appendLeadingZeros(seconds));
    }

    /**
     * Same conversion for QTMessageBean: zero clears the fields, any other value sets the
     * structured date and the yyyyMMdd and HHmmss strings.
     */
    public void processDate(QTMessageBean qtbean, long time){
        if ( qtbean == null ) return;
        if ( time == 0 ) {
            qtbean.setLastTradeDate(0,0,0,0,0,0,0);
            qtbean.setTradeDate(null);
            qtbean.setLastTradeTime(null);
            return;
        }
        Calendar cal =  Calendar.getInstance();
          cal.setTimeInMillis(time);
          int hours = cal.get(Calendar.HOUR_OF_DAY);
          int minutes = cal.get(Calendar.MINUTE);
          int seconds = cal.get(Calendar.SECOND);
          int currentYear = cal.get(Calendar.YEAR);
          int currentMonth = cal.get(Calendar.MONTH);
          int currentDay = cal.get(Calendar.DAY_OF_MONTH);
          qtbean.setLastTradeDate(currentYear, currentMonth+1, currentDay, hours, minutes, seconds, 0);
          qtbean.setTradeDate(""+currentYear+""+appendLeadingZeros(currentMonth+1)+""+appendLeadingZeros(currentDay));
          qtbean.setLastTradeTime(""+appendLeadingZeros(hours)+""+appendLeadingZeros(minutes)+""+appendLeadingZeros(seconds));
    }

    /**
     * Updates a TSQBean with the time of day given in "time"
     * @param qtbean a TSQBean object
     * @param time epoch milliseconds; 0 sets the trade quote time to 0
     */
    public void processDate(TSQBean qtbean, long time){
        if ( qtbean == null ) return;
        if ( time == 0 ) {
            // Zero stands for no time; unlike the other overloads, nothing is cleared to null.
            qtbean.setTradeQuoteTime(Integer.parseInt("0"));
            return;
        }
        Calendar cal =  Calendar.getInstance();
          cal.setTimeInMillis(time);
          int hours = cal.get(Calendar.HOUR_OF_DAY);
          int minutes = cal.get(Calendar.MINUTE);
          int seconds = cal.get(Calendar.SECOND);
          int milliseconds = cal.get(Calendar.MILLISECOND);
          // Milliseconds are padded to three digits, so 09:30:15.123 gives "093015123" and
          // 09:30:15.045 gives "093015045". After parsing, the leading zero of the hour is lost:
          // 93015123. The largest value, 235959999, fits in an int.
          String strTime = ""+appendLeadingZeros(hours)+""+appendLeadingZeros(minutes)+""+appendLeadingZeros(seconds)+""+String.format("%03d", milliseconds);
          qtbean.setTradeQuoteTime(Integer.parseInt(strTime));
    }
    /**
     * Works like the TSQBean processDate but without milliseconds: 09:30:15 gives "093015", which
     * is stored as 93015, and the largest value is 235959.
     */
    public void processFinraLevel2Date(TSQBean qtbean, long time){
        if ( qtbean == null ) return;
        if ( time == 0 ) {
            qtbean.setTradeQuoteTime(Integer.parseInt("0"));
            return;
        }
        Calendar cal =  Calendar.getInstance();
          cal.setTimeInMillis(time);
          int hours = cal.get(Calendar.HOUR_OF_DAY);
          int minutes = cal.get(Calendar.MINUTE);
          int seconds = cal.get(Calendar.SECOND);
          String strTime = ""+appendLeadingZeros(hours)+""+appendLeadingZeros(minutes)+""+appendLeadingZeros(seconds);
          qtbean.setTradeQuoteTime(Integer.parseInt(strTime));
    }
    
    /**
     * Pads to at least two digits and clamps negatives to zero: 7 gives "07", -3 gives "00", 12
     * gives "12", and 123 stays "123" with no truncation.
     */
    public String appendLeadingZeros(int num){
        if ( num < 0 ) num = 0;
        if ( num < 10 ) {
            return "0"+num;
        } else {
            return ""+num;
        }
    }
    
    /**
     * Formats the first three elements of the array from QuoddMsg.timeHMSms as zero-padded
     * two-digit fields joined with no separator.
     */
    public String getFormattedTime( long millis ){
        int[] t = QuoddMsg.timeHMSms(millis);
        return String.format("%02d%02d%02d", t[0], t[1], t[2]);
    }
    
    public String getFormattedDate(long time){
        // Zero gives eight zeros, the same width as a yyyyMMdd result.
        if ( time == 0 ) {
            return "00000000";
        }
        Calendar cal =  Calendar.getInstance();
        cal.setTimeInMillis(time);
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        return ""+currentYear+""+appendLeadingZeros(currentMonth+1)+""+appendLeadingZeros(currentDay);
    }
}
