package ntp.tsqdb.comstockparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rentaro.messagequeue.MessageQueue;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import ntp.tsqdb.bean.TSQBean;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Frames through CSPRawDataParser into ComstockThreadedParser, joined as the README's example
 * joins them: a refresh is dropped, the others come out as beans on the out-queue, a time of
 * field 16 as HHMMSSmmm; a record of an empty ticker is dropped; a trade after a correction is
 * none.
 */
class ComstockParserTest {

	@Test
	@Timeout(30)
	void turnsFramesIntoBeans() throws Exception {
		// 09:30:05 on the adapter's clock, which adds the default zone's offset to field 16
		long time = Instant.parse("2026-03-02T09:30:05Z").getEpochSecond();
		time -= TimeZone.getDefault().getOffset(time * 1000) / 1000;
		CSPRawDataParser parser = new CSPRawDataParser(false);
		assertNull(parser.getResponseMap("5=IBM|4=558|24=1|55=93003"));
		assertNull(parser.getResponseMap("5=|4=558|55=93003"));
		assertFalse(parser.hasDataParsedSucessfully("5=|4=558|55=93003"));

		MessageQueue in = new MessageQueue(), out = new MessageQueue();
		ComstockThreadedParser worker = new ComstockThreadedParser();
		worker.setInQueue(in);
		worker.setOutQueue(out);
		worker.start();
		for (String frame : List.of("5=IBM|4=558|12=150.1|10=150.2|13=5|11=6|478=N|479=P|55=93000",
				"5=IBM|4=558|8=150.15|9=100|854=N|2500=0|55=93001", "5=IBM|4=558|12=150.2|10=150.3|13=5|11=6|16=" + time,
				"5=IBM|4=558|8=150.25|9=200|854=N|2500=0|16=" + time + ".5"))
			in.add(parser.getResponseMap(frame));
		List<String> beans = new ArrayList<String>();
		while (beans.size() < 4)
			for (Object bean : out.removeAll())
				beans.add(bean.toString());
		assertEquals(List.of("TK=IBM MT=3 TT=93000000 BP=150.1 BS=5 BC=N AP=150.2 AS=6 AC=P",
				"TK=IBM MT=1 CI=1 TC=N TP=150.15 TS=100 TT=93001000 C1=0 BP=150.1 BS=5 BC=N AP=150.2 AS=6 AC=P",
				"TK=IBM MT=3 TT=93005000 BP=150.2 BS=5 BC=N AP=150.3 AS=6 AC=P",
				"TK=IBM MT=1 CI=1 TC=N TP=150.25 TS=200 TT=93005500 C1=0 BP=150.2 BS=5 BC=N AP=150.3 AS=6 AC=P"), beans);

		// a correction, then a trade without field 250
		in.add(parser.getResponseMap("5=IBM|4=558|8=150.3|9=100|854=N|2500=0|250=1|55=93006"));
		in.add(parser.getResponseMap("5=IBM|4=558|8=150.35|9=100|854=N|2500=0|55=93007"));
		List<Short> corrections = new ArrayList<Short>();
		while (corrections.size() < 2)
			for (Object bean : out.removeAll())
				corrections.add(((TSQBean) bean).getTradeCorrectionIndicator());
		assertEquals(List.of((short) 1, (short) 0), corrections);
	}
}
