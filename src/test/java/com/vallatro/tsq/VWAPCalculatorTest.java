/*
 * Checks VWAPCalculator through its main, whose printed report is captured, and through calculate.
 * calculate sets a running VWAP on each qualifying trade of a list and leaves the VWAP of every
 * other entry null.
 */
package com.vallatro.tsq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallatro.bean.TSQBean;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class VWAPCalculatorTest {

	@Test
	void mainPrintsRunningVwapsOfItsSampleTrades() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave later tests printing into it.
		System.setOut(new PrintStream(buf));
		try {
			VWAPCalculator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString();
		assertTrue(printed.contains("VWAP         : 25.67\n"), printed);
		assertTrue(printed.contains("VWAP         : 25.6789\n"), printed);
		// Splitting on the text and subtracting one counts its occurrences, so exactly two printed
		// VWAPs must be null.
		assertEquals(2, printed.split("VWAP         : null").length - 1, printed);
	}

	private static TSQBean trade(short cancel, String condCode, double price, long size) {
		TSQBean bean = new TSQBean();
		bean.setMessageType(TSQBean.TYPE_TRADE);
		bean.setTradeCancelIndicator(cancel);
		bean.setTradeQuoteCondCode1(condCode);
		bean.setTradePrice(price);
		bean.setTradeSize(size);
		return bean;
	}

	@Test
	void cancelledTradesExcludedCodesAndQuotesStayOutOfTheTotals() {
		List<TSQBean> list = new ArrayList<TSQBean>();
		list.add(trade(TSQBean.NON_CANCELLED_TRADE, null, 10.0, 100));
		list.add(trade(TSQBean.CANCELLED_TRADE, null, 50.0, 100));
		list.add(trade(TSQBean.NON_CANCELLED_TRADE, "14", 50.0, 100));
		TSQBean quote = trade(TSQBean.NON_CANCELLED_TRADE, null, 50.0, 100);
		quote.setMessageType(TSQBean.TYPE_QUOTE);
		list.add(quote);
		list.add(trade(TSQBean.NON_CANCELLED_TRADE, "1", 20.0, 300));
		// Only entries 0 and 4 qualify; the cancelled trade, the trade with code 14 and the quote
		// are all skipped.
		VWAPCalculator.calculate(list);
		assertEquals(10.0, list.get(0).getVwap());
		assertNull(list.get(1).getVwap());
		assertNull(list.get(2).getVwap());
		assertNull(list.get(3).getVwap());
		// Running totals after entry 4: (10×100 + 20×300) / (100 + 300) = 7000 / 400 = 17.5.
		assertEquals(17.5, list.get(4).getVwap());
	}
}
