/*
 * Runs two jobs through JobRunner, each with its settings written into the test's folder, and
 * checks the files they leave behind. The StreetSoft collector fetches a remote file from an
 * in-process FakeFtpServer, then is run again for a file the server lacks. The Wedbush application
 * joins a ticker list with feed images and writes one close file for all markets and one for ARCA,
 * both named with today's date.
 */
package ntp.wedbush;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import ntp.JobRunner;
import ntp.streetsoft.collector.StreetSoftInterestRateCollector;
import ntp.wedbush.application.WedbushApplication;

/**
 * The StreetSoft download from an FTP server on a free port (a failed one keeps the last file),
 * and the Wedbush close files from the feed stand-in and the treasury sample, each job run from
 * its main as the README runs it.
 */
class StreetSoftWedbushTest {

	/**
	 * Relative to the working directory, so the tests must run from the project root.
	 */
	static final Path SAMPLE = Path.of("src/test/resources/treasury.txt");

	@Test
	void downloadsTheRatesFile(@TempDir Path dir) throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		// Port 0 lets the server pick a free port; getServerControlPort returns it once start has
		// run.
		ftp.setServerControlPort(0);
		// The account's home is the root, so REMOTE_FILE is an absolute path in the fake file
		// system.
		ftp.addUserAccount(new UserAccount("streetsoft", "secret", "/"));
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new FileEntry("/rates/treasury.txt", Files.readString(SAMPLE)));
		ftp.setFileSystem(files);
		ftp.start();
		try {
			JobRunner job = new JobRunner(dir);
			job.settings("streetsoft.properties", "HOST=127.0.0.1:" + ftp.getServerControlPort(), "USER=streetsoft",
					"PASSWORD=secret", "REMOTE_FILE=/rates/treasury.txt", "DESTINATION_FILE=" + dir.resolve("rates.txt"));
			job.run(StreetSoftInterestRateCollector.class);
			assertEquals(Files.readString(SAMPLE), Files.readString(dir.resolve("rates.txt")));
			// a file the server does not have leaves the last good download as it was
			job.settings("streetsoft.properties", "HOST=127.0.0.1:" + ftp.getServerControlPort(), "USER=streetsoft",
					"PASSWORD=secret", "REMOTE_FILE=/rates/none.txt", "DESTINATION_FILE=" + dir.resolve("rates.txt"));
			job.run(StreetSoftInterestRateCollector.class);
			// The second run asked for a missing file, so the destination must still hold the
			// first download byte for byte.
			assertEquals(Files.readString(SAMPLE), Files.readString(dir.resolve("rates.txt")));
		} finally {
			ftp.stop();
		}
	}

	@Test
	void writesTheCloseFiles(@TempDir Path dir) throws Exception {
		// I:DJI's 44000.123456 is expected as 44000.1235, four decimals. I:DJI.IV and I:OLD yield
		// no row. IBM's all-market price comes from IBM/N, matching its XNYS primary, and its ARCA
		// price comes from IBM/P. SPY appears only in the ARCA file.
		JobRunner job = new JobRunner(dir,
				"BlobTable|qry=Indices|cols=Ticker,Name|row=I:DJI,Dow Jones|row=I:DJI.IV,Dow Jones IV|row=I:OLD,Old",
				"Image|tkr=I:DJI|protocol=42|_value=44000.123456",
				"Image|tkr=I:DJI.IV|protocol=42|_value=1",
				"Image|tkr=I:OLD|protocol=7|_value=10",
				"Image|tkr=IBM|_priMktCtr=XNYS", "Image|tkr=IBM/N|_trdPrc=150.25", "Image|tkr=IBM/P|_trdPrc=150.2",
				"Image|tkr=SPY|_priMktCtr=ARCX", "Image|tkr=SPY/P|_trdPrc=600.5",
				"Image|tkr=MSFT|_priMktCtr=XNAS|_trdPrc=400.1");
		Files.writeString(dir.resolve("tickers.txt"), "IBM,SPY,MSFT,NONE\n");
		job.settings("cpd.properties", "INPUT_EQUITY_FILE=" + dir.resolve("tickers.txt"), "OUTPUT_FILE_ALL=" + dir.resolve("all"),
				"OUTPUT_FILE_ARCA=" + dir.resolve("arca"));
		// streetsoft.properties is written with no entries. The expected TB3M row matches none of
		// the feed lines.
		job.settings("streetsoft.properties");
		job.run(WedbushApplication.class);

		// The output names end in today's date as month, day and four-digit year.
		String day = new SimpleDateFormat("MMddyyyy").format(new Date());
		assertEquals(Set.of("I:DJI|44000.1235|INDEX", "TB3M|4.27|INDEX", "IBM|150.25|NYSE", "MSFT|400.1|Nasdaq"), lines(dir.resolve("all_" + day + ".out")));
		assertEquals(Set.of("IBM|150.2|NYSE", "SPY|600.5|ARCA"), lines(dir.resolve("arca_" + day + ".out")));
	}

	private static Set<String> lines(Path file) throws Exception {
		// Lines are split on CRLF. A set ignores their order and any duplicates.
		return new HashSet<String>(List.of(Files.readString(file).split("\r\n")));
	}
}
