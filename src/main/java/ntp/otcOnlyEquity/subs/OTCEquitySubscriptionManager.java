package ntp.otcOnlyEquity.subs;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import ntp.otcOnlyEquity.channel.OTCEquitySubscriptionChannel;
import ntp.util.NTPUtility;
import ntp.util.StockRetriever;

/**
 * OTCEquitySubscriptionManager is responsible for distributing the
 * main server object subscription across various subscription channels
 */
public class OTCEquitySubscriptionManager {
	/**
	 * @param numberOfChannels	the number of channels to be initiated
	 */
	public OTCEquitySubscriptionManager( int numberOfChannels ) {
		this.numberOfChannels 	= numberOfChannels ;
		this.channelArray		= new OTCEquitySubscriptionChannel[numberOfChannels] ;
		startChannels() ;
	
	}
	
	/**
	 * start the desired number of subscription channels
	 */
	private void startChannels( ) {
		// All channels are created up front, named "OTCChan 1" through "OTCChan n".
		for( int i =	0 ; i < this.numberOfChannels; i++ ) {
			OTCEquitySubscriptionChannel channel = new OTCEquitySubscriptionChannel( "OTCChan "+(i+1),this) ;
			this.channelArray[i]	=	channel ;
		}
	}
	
	/**
	 * subscribes a copy of the given tickers on the next unused subscription channel
	 * 
	 * @param tickerList	the list of tickers which are supposed to be subscribed
	 */
	public void subscribeTickers( Collection<String>tickerList ) {
		// The channel gets its own copy, so later changes to the caller's collection do not reach
		// it.
		ArrayList<String>cloneList	= new ArrayList<String>( ) ;
		cloneList.addAll( tickerList ) ;
		// Each call takes the next channel in order, and channelCount is never reset. At most
		// numberOfChannels calls are allowed; one more makes this lookup throw
		// ArrayIndexOutOfBoundsException.
		OTCEquitySubscriptionChannel channel	= this.channelArray[channelCount] ;
		channelCount++ ;
		channel.subscribeTickers( cloneList ) ;
	}
	
	/**
	 * this method is invoked when re subscription of a ticker is required
	 * @param ticker	the ticker to re subscribe; anything from the first "/" on is dropped
	 * @return	true if the ticker was subscribed, false otherwise
	 */
	public boolean reSubscribeTicker( String ticker ) {
		// Anything from the first "/" on is dropped, so "ABCD/P" becomes "ABCD".
		int flagIndex	= ticker.indexOf("/") ;
		if( flagIndex != -1 ) {
			ticker	= ticker.substring( 0, flagIndex ) ;
		}
		
		int streamID	= NTPUtility.getStreamID( ticker ) ;
		OTCEquitySubscriptionChannel channel	= (OTCEquitySubscriptionChannel)NTPUtility.getSubscribedChannel( ticker ) ;
		// Only with both a channel and a stream id is the old stream unsubscribed before
		// subscribing again. Without a channel nothing is subscribed and false is returned.
		if( channel != null && streamID != -1 ) {
			channel.Unsubscribe( streamID ) ;
			channel.subscribe( ticker ) ;
			System.out.println( new Timestamp(System.currentTimeMillis())+" Ticker: "+ticker+" re-subscribed with streamID: "+streamID ) ;
			StockRetriever.getInstance().getTickerList().add( ticker ) ;
			return true ;
		} else if( channel != null ) {
			//no stream id found for this ticker
			//probably this ticker was not subscribed earlier
			System.out.println( new Timestamp(System.currentTimeMillis())+" Ticker: "+ticker+" was not subscribed earlier so subscribing" ) ;
			channel.subscribe( ticker ) ;
			StockRetriever.getInstance().getTickerList().add( ticker ) ;
			return true ;
		}
		System.out.println( new Timestamp(System.currentTimeMillis())+" Re-subscription failed for ticker: "+ticker ) ;
		return false ;
	}
	
	/**
	 * This default is always replaced by the constructor argument.
	 */
	private int numberOfChannels	= 10 ;
	private int channelCount		= 0 ;
	private OTCEquitySubscriptionChannel channelArray[]	= null ;
}
