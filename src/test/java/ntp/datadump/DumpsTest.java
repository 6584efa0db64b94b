/*
 * Runs each dump job in a separate JVM through JobRun against the shared feed lines. It then reads
 * the CSV written under a dated path and compares the data rows as a set, so row order does not
 * matter. A header row is checked first, and numbers appear with four decimals.
 */
package ntp.datadump;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.datadump.controller.BBODump;
import ntp.datadump.controller.IndicesDump;
import ntp.datadump.controller.MFDump;
import ntp.util.JobRun;

/** Each dump from its main: the dated CSV of the snapshots of the tickers the feed lists; DEAD has none. */
class DumpsTest {

	/**
	 * DEAD is listed in every table but has no image, so no dump writes a row for it.
	 */
	static final List<String> FEED = List.of(
			"BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=IBM|row=MSFT|row=DEAD",
			"BlobTable|qry=Indices|cols=Ticker,Name|row=I:DJI,Dow|row=SPY.IV,SPY intraday|row=DEAD,none",
			"BlobTable|qry=ExchTickers|tkr=MF|cols=Ticker|row=VFIAX|row=DEAD",
			"Image|tkr=IBM|protocol=14|_trdPrc=150.25|_open=149|_close=149.8|_high=151|_low=148.5|_acVol=12000",
			"Image|tkr=MSFT|protocol=14|_trdPrc=405|_acVol=7",
			"Image|tkr=I:DJI|_value=38000.5|_open=37900|_close=37950|_high=38100|_low=37800",
			"Image|tkr=SPY.IV|_value=1|_ETPIntraDay=512.125",
			"Image|tkr=VFIAX|_fundNav=450.12|_fundClose=449.5");

	@TempDir
	Path dir;

	Set<String> dump(Class<?> main, String type) throws Exception {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1, and the folder's month is not zero-padded,
		// unlike the yyyy-MM-dd in the file name.
		Path csv = dir.resolve("out/" + type + "/" + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + type + "_"
				+ new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + ".csv");
		JobRun.run(dir, "DESTINATION_FOLDER_PATH=" + dir.resolve("out") + "\n", FEED, main, () -> false);
		List<String> lines = Files.readAllLines(csv);
		assertEquals("SYMBOL,LAST,OPEN,CLOSE,HI,LOW,VOLUME", lines.get(0));
		// Drops the header, leaving one entry per ticker written.
		return new HashSet<>(lines.subList(1, lines.size()));
	}

	@Test
	void bboDump() throws Exception {
		// The second image carries only price and volume, so OPEN through LOW print as 0.0000.
		assertEquals(Set.of("IBM,150.2500,149.0000,149.8000,151.0000,148.5000,12000",
				"MSFT,405.0000,0.0000,0.0000,0.0000,0.0000,7"), dump(BBODump.class, "BBO"));
	}

	/** LAST is the index value, or the field the suffix names (.IV the intraday value); no volume */
	@Test
	void indicesDump() throws Exception {
		assertEquals(Set.of("I:DJI,38000.5000,37900.0000,37950.0000,38100.0000,37800.0000,",
				"SPY.IV,512.1250,0.0000,0.0000,0.0000,0.0000,"), dump(IndicesDump.class, "Indices"));
	}

	@Test
	void mfDump() throws Exception {
		// The fund row uses the NAV as LAST and the fund close as CLOSE, and leaves OPEN, HI, LOW
		// and VOLUME empty instead of zero.
		assertEquals(Set.of("VFIAX,450.1200,,449.5000,,,"), dump(MFDump.class, "MF"));
	}
}
