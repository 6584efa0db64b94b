/*
 * Checks UCSnap.getUCImages against a FeedServer on a free port that serves three lines. Only
 * tickers with an Image line come back, each keyed by its ticker with that image's field values.
 */
package ntp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import QuoddFeed.msg.Image;
import ultracache.FeedServer;

class UCSnapTest {

	@Test
	void imagesOfTheKnownTickersWithoutTheDeadOne(@TempDir Path dir) throws Exception {
		Path data = dir.resolve("feed.txt");
		Files.write(data, List.of("Image|tkr=IBM|_trdPrc=150.25|_close=149.8", "Image|tkr=MSFT|_close=405.0",
				"EQTrade|tkr=IBM|_trdPrc=150.4"));
		FeedServer server = new FeedServer(0, data.toString(), 0);
		// Both connection settings are static fields, so they are set before the call and stay set
		// for the rest of this JVM.
		NTPConstants.IP = "127.0.0.1";
		NTPConstants.PORT = server.port();

		// DEAD has no line on the feed and is left out, and the later IBM EQTrade at 150.4 does
		// not replace the image's 150.25.
		HashMap<String, Image> images = UCSnap.getUCImages(new HashSet<>(List.of("IBM", "MSFT", "DEAD")));

		assertEquals(Set.of("IBM", "MSFT"), images.keySet());
		assertEquals(150.25, images.get("IBM")._trdPrc);
		assertEquals(405.0, images.get("MSFT")._close);
	}
}
