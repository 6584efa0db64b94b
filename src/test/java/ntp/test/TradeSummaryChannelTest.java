/*
 * Inserts a tier ticker and a pink symbol, then runs TradeSummaryChannel through JobRun with four
 * EXCHG entries until out.log shows TSCP's line. The test deletes both rows whatever the outcome,
 * then checks the printed summary lines.
 */
package ntp.test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.marketScanner.DBManager;
import ntp.util.JobRun;

/**
 * From main: the tickers of each EXCHG entry (an exchange the feed lists or not, the tier table as
 * "ticker/tier", the pink-sheet list) are subscribed and their summary trades printed, no other.
 */
class TradeSummaryChannelTest {

	@Test
	void printsTheSummaryTradesOfEachEntrysTickers(@TempDir Path dir) throws Exception {
		Connection con = DBManager.getConnection();
		// The TIER entry subscribes this ticker as "TSCQ/QX".
		con.createStatement().execute("INSERT INTO TIER_TICKERS VALUES ('TSCQ', 'QX')");
		con.createStatement().execute("INSERT INTO UNIQUE_PINK_SYMBOLS VALUES ('TSCP')");
		String out;
		try {
			// NOSUCH has no BlobTable and DEAD has no image. IBM's first trade (4000) is not a
			// summary.
			out = JobRun.run(dir, "EXCHG=NYSE,NOSUCH,TIER,PINK_TRADE_TICKERS\n",
					List.of("BlobTable|qry=ExchTickers|tkr=NYSE|cols=Ticker|row=IBM|row=DEAD",
							"Image|tkr=IBM|protocol=14", "Image|tkr=TSCQ/QX|protocol=9", "Image|tkr=TSCP|protocol=34",
							"EQTrade|tkr=IBM|protocol=14|_acVol=4000",
							"EQTrade|tkr=IBM|protocol=14|_acVol=5000|_summary=true",
							"EQTrade|tkr=TSCQ/QX|protocol=9|_acVol=300|_summary=true",
							"EQTrade|tkr=TSCP|protocol=34|_acVol=700|_summary=true"),
					TradeSummaryChannel.class, () -> Files.readString(dir.resolve("out.log")).contains(" TSCP  700 34"));
		} finally {
			con.createStatement().execute("DELETE FROM TIER_TICKERS WHERE TICKER = 'TSCQ'");
			con.createStatement().execute("DELETE FROM UNIQUE_PINK_SYMBOLS WHERE SYMBOL = 'TSCP'");
		}
		// Each line prints the ticker, two spaces, the volume and the protocol.
		assertTrue(out.contains(" IBM  5000 14") && out.contains(" TSCQ/QX  300 9") && out.contains(" TSCP  700 34"), out);
		// The non-summary volume must not be printed.
		assertFalse(out.contains(" 4000 "), out);
	}
}
