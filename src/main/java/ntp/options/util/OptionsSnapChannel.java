package ntp.options.util;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.util.UltraChan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ntp.logger.NTPLogger;

/**
 * A snapshot channel of the options CPD: option chains, snapshots and fundamentals, each a
 * blocking request on this connection.
 */
public class OptionsSnapChannel extends UltraChan {

	private static final int BATCH_SIZE = 1000;
	private final Object obj = new Object();

	public OptionsSnapChannel(String ip, int port, String name) {
		super(ip, port, name, "password", false);
		Start();
		NTPLogger.connectChannel(name);
	}

	/**
	 * The root's chain, null when the feed has none. The channel keeps no chain of its own, so
	 * every call, a refresh or not, asks the feed.
	 */
	public BlobTable getOptionChain(String root, boolean refresh) {
		return SyncGetOptionSnap(root, obj, new String[] {});
	}

	/** The images of the tickers, in batches of 1000; a ticker without one is left out. */
	public List<Image> getSyncSnapData(HashSet<String> tickers) {
		List<Image> images = new ArrayList<Image>();
		String[] all = tickers.toArray(new String[0]);
		for (int i = 0; i < all.length; i += BATCH_SIZE) {
			for (QuoddMsg msg : SyncMultiSnap(Arrays.copyOfRange(all, i, Math.min(i + BATCH_SIZE, all.length)), obj)) {
				if (msg instanceof Image)
					images.add((Image) msg);
				else
					NTPLogger.dropSymbol(msg.tkr(), "no image");
			}
		}
		return images;
	}

	/** the contract's image, null when the feed has none */
	public Image getOptionsFundamentalData(String ticker) {
		QuoddMsg msg = SyncSnap(ticker, obj);
		return msg instanceof Image ? (Image) msg : null;
	}
}
