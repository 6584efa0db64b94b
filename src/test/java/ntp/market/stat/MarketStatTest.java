package ntp.market.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.util.JobRun;

/**
 * From main: the BBO tickers' first eligible trades mark them traded (written to the file), a
 * trade that is not eligible does not; trades and images of traded tickers make the statistics of
 * their market centre, a pink image ("X/PK") that of "u".
 */
class MarketStatTest {

	@Test
	void marksTradedTickersAndKeepsTheirStatistics(@TempDir Path dir) throws Exception {
		Path traded = dir.resolve("traded.txt");
		String out = JobRun.run(dir, "TRADED_TICKERS_FILE=" + traded + "\n", List.of(
				"BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=UPCO|row=DNCO|row=PNK|row=PNK/PK|row=IDLE",
				"Image|tkr=UPCO|protocol=10|_trdPrc=10|_close=9.5|_acVol=100|_priMktCtr=XNYS",
				"EQTrade|tkr=UPCO|protocol=10|_trdPrc=10.123456|_acVol=150|_netChg=0.62|_mktCtr=XNYS|_prcTck=+",
				"EQTrade|tkr=DNCO|protocol=10|_trdPrc=5|_acVol=10|_mktCtr=XNYS|_eligible=false",
				"EQTrade|tkr=DNCO|protocol=10|_trdPrc=4.5|_acVol=20|_netChg=-0.5|_mktCtr=XNYS|_prcTck=-",
				"EQTrade|tkr=PNK|protocol=9|_trdPrc=1|_acVol=10|_mktCtr=XOTC|_prcTck=+",
				"Image|tkr=PNK/PK|protocol=9|_trdPrc=1|_close=1|_acVol=500|_priMktCtr=XOTC|_prcTck=+",
				"EQTrade|tkr=IDLE|protocol=10|_trdPrc=3|_acVol=10|_mktCtr=XNYS|_eligible=false"),
				MarketStatSubscriptionManager.class, () -> Files.readString(dir.resolve("out.log")).contains("\nu advances="));

		assertEquals(List.of("UPCO", "DNCO", "PNK"), Files.readAllLines(traded));
		String last = out.substring(out.lastIndexOf("Market statistics:\n"));
		assertTrue(last.startsWith("Market statistics:\nn advances=1 declines=1 unchanged=0 volume=170 tick=0\n"
				+ "u advances=0 declines=0 unchanged=1 volume=500 tick=1\n"), out);
	}
}
