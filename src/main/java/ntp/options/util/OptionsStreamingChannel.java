/*
 * Feed channel that connects and starts a statistics logger as soon as it is built. It subscribes
 * tickers and receives their images, option BBO and trade updates, passing each to an
 * OptionsQTMessageBeanUpdater. Status messages of type 'x' mark a ticker as dead, both here and in
 * OptionsUtility's incorrect-ticker set. Blob table rows announcing new OPRA option roots are
 * passed to OptionsSnapManager. Callbacks bump counters that the logger thread prints and partly
 * resets every five seconds or so.
 */
package ntp.options.util;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.OPBbo;
import QuoddFeed.msg.OPTrade;
import QuoddFeed.msg.Status;
import QuoddFeed.util.UltraChan;

import java.util.HashSet;

import ntp.logger.NTPLogger;
import ntp.options.OptionsSnapManager;
import ntp.options.streamer.OptionsQTMessageBeanUpdater;
import ntp.util.NTPConstants;

public class OptionsStreamingChannel extends UltraChan{
	private boolean isRunning = false; 
	private String name;
	private int subscriptionCount = 0;
	private HashSet<String> imageSet = new HashSet<String>();
	private HashSet<String> deadSet = new HashSet<String>();
	private int messageCount = 0;
	/**
	 * Starts at zero, so the first pass of the logger thread sees a huge difference and logs at
	 * once.
	 */
	private long logStartTime;
	private static final int TICKER_POS = 0;
	private static final int INSTRUMENT_POS = 2;
	private OptionsQTMessageBeanUpdater qtUpdater = new OptionsQTMessageBeanUpdater();
	
	public OptionsStreamingChannel(String name) {
		super(NTPConstants.IP, NTPConstants.PORT, name, "password", false);
		this.name = name;
		startSubscription();
		startLoggingThread();
	}
	
	public void startSubscription() {
		if (!isRunning) {
			Start();
			isRunning = true;
			NTPLogger.connectChannel(name);
		}
	}
	
	public void subscribe(String ticker, int idx) {
		// The index is passed as the stream's user argument; the returned stream id is only
		// logged.
		int streamID = Subscribe(ticker, Integer.valueOf(idx));
		NTPLogger.subscribe(ticker, name, streamID);		
		NTPLogger.info("Ticker: " + ticker + " got streamID = " + streamID + " on channel " + name);
		// Counts requests, not confirmed streams, so it can run ahead of the image count in the
		// log.
		subscriptionCount++;
	}
	
	public void OnImage(String StreamName, Image img) {
		try{
			NTPLogger.image(name, img);
			messageCount++;
			if (img.tkr() == null) return;
			qtUpdater.updateImage(img);
			// A set, so repeated images for one ticker count once in the logged image total.
			imageSet.add(img.tkr());			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public void OnUpdate(String StreamName, OPBbo bbo) {
		try{
			messageCount++;
			if (bbo.tkr() == null) return;
			qtUpdater.updateOPBBO(bbo);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public void OnUpdate(String StreamName, OPTrade trd) {
		try{
			messageCount++;
			if (trd.tkr() == null) return;
			qtUpdater.updateTrade(trd);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	

	public void OnStatus(String StreamName, Status sts) {
		try{
			messageCount++;
			char mt = sts.mt();
			switch (mt) {

			// 'x' is the dead-ticker status; any other type is only logged as unknown.
			case 'x':
				NTPLogger.dead(sts.tkr(), name);
				deadSet.add(sts.tkr());
				OptionsUtility.addToIncorrectTickerList(sts.tkr());
				break;

			default:
				NTPLogger.unknown(sts.tkr(), name, mt);
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void OnBlobTable(String qry, BlobTable blobTable) {
		messageCount++;
		try{
			if(blobTable != null) {
				int rowCount = blobTable.nRow();
				for (int count = 0; count <  rowCount; count++) {
					String ticker = blobTable.GetCell(count, TICKER_POS);
					String instrument = blobTable.GetCell(count, INSTRUMENT_POS);
					// Rows are read by fixed columns: ticker in column 0, instrument in column 2.
					if (ticker.startsWith("O:") && !instrument.startsWith("OPRA")) {
						NTPLogger.dropSymbol(ticker,"new issue with instrument "+instrument);
					}
					// Only plain option roots (ticker starting "O:", no '/') of OPRA instruments
					// start a chain refresh.
					if (instrument.startsWith("OPRA") && ticker.startsWith("O:") && !ticker.contains("/")){
						NTPLogger.newIssue(ticker, instrument);
						String formattedTicker = getFormattedTicker(ticker);
						OptionsSnapManager.getInstance().updateNewOptionChain(formattedTicker);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Root symbol between ':' and the first '\', with digits removed
	private String getFormattedTicker(String ticker){
		try{
		// For "O:ABC1\17D15\105.0" the text between ':' and the first '\' is "ABC1", which becomes
		// "ABC"; with no '\' the call throws, and the catch makes the result "".
		String rootTicker = ticker.substring(ticker.indexOf(":")+1, ticker.indexOf("\\"));
		StringBuilder formattedticker = new StringBuilder();
		for(int i=0; i<rootTicker.length(); i++){
			char character = rootTicker.charAt(i);
			if(!Character.isDigit(character)){
				formattedticker.append(character);
			}
		}
		return formattedticker.toString();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}	
	
	private void startLoggingThread() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					// Runs on its own thread and reads counters that the feed callbacks keep
					// updating.
					long timeDiff = System.currentTimeMillis() - logStartTime;
					if (timeDiff > 5000L) {
						NTPLogger.info("CHANNEL (" + name + ") "
										+ "Ticker Requested: "
										+ subscriptionCount
										+ " Image Received: "
										+ imageSet.size()
										+ " DeadCount: "
										+ deadSet
												.size()
										+ " Messages Processed: " + messageCount
										+ " in time(ms) " + timeDiff);
						logStartTime = System.currentTimeMillis();
						// Only the message count resets each period; the requested, image and dead
						// totals accumulate.
						messageCount = 0;
					}
					try {
						Thread.sleep(1000L);
					} catch (Exception e) {

					}
				}
			}
		}, "Opstr_" + name + "_Logger").start();
	}
	

}
