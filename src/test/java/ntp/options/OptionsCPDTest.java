package ntp.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallatro.bean.StockOptionBean;

import ntp.distributor.TopicWatch;
import ntp.options.cache.OptionChainMemoryDB;
import ntp.options.subs.MasterOptionSubscriptions;
import ntp.util.NTPConstants;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in, with the treasury sample and volatilities of the test
 * settings: the rates, the volatilities on the chains' contracts, the host's request calls, the
 * subscribed contracts' images, BBOs and trades on the topic (an equity ticker dropped), and the
 * new issues' refresh of a cached stock and index chain.
 */
class OptionsCPDTest {

	static final String COLS = "|cols=Desc,Ticker,Strike,Root,Expiry,Type,6,7,8,9,Bid,BidSize,12,Ask,AskSize,15,16,17,18,Volume,20,21,22,Open,OpenInt";

	@Test
	void publishesTheSubscribedContractsAndAnswersTheHost(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("feed.txt"), List.of(
				"BlobTable|qry=OptionSnap|tkr=XYZ" + COLS + "|row=XYZ Dec30 55 Call,O:XYZ\\30L18\\55.00,55,XYZ,20301218,CALL,,,,,,,,2.05,12,,,,,30,,,,2.00,100|row=XYZ Dec30 50 Call,O:XYZ\\30L18\\50.00,50,XYZ,20301218,CALL,,,,,2.45,10,,2.55,12,,,,,300,,,,2.40,1500"
						+ "|row=XYZ Dec30 50 Put,O:XYZ\\30X18\\50.00,50,XYZ,20301218,PUT,,,,,1.10,4,,1.20,6,,,,,80,,,,1.15,900",
				"BlobTable|qry=OptionSnap|tkr=SPX" + COLS + "|row=SPX Dec30 5000 Call,O:SPX\\30L18\\5000.00,5000,SPX,20301218,CALL,,,,,12.5,5,,13.5,5,,,,,40,,,,12.0,800",
				"Image|tkr=O:XYZ\\30L18\\50.00|protocol=60|_trdPrc=2.5|_acVol=300|_optExp=20301218|_optPutCall=CALL|_optStrike=50",
				"Image|tkr=O:XYZ\\30L18\\60.00|protocol=60|_trdPrc=1.1|_optExp=20301218|_optPutCall=CALL|_optStrike=60|_optOpenInt=700",
				"OPTrade|tkr=O:XYZ\\30L18\\50.00|_trdPrc=2.6|_trdVol=5|_acVol=305|_trdMktCtr=XNYS",
				"OPBbo|tkr=O:XYZ\\30L18\\50.00|_bid=2.55|_ask=2.65|_bidSize=8|_askSize=9|_bidMktCtr=XNYS|_askMktCtr=ARCX",
				"Image|tkr=XYZ|protocol=14|_trdPrc=49.5",
				"BlobTable|tkr=ULTRACACHE_NEW-ISSUES|cols=Ticker,Name,Instrument|row=O:XYZ1\\30L18\\55.00,XYZ1 Dec30 55 Call,OPRA|row=O:SPX\\30L18\\5100.00,SPX Dec30 5100 Call,OPRA"));
		NTPConstants.PORT = new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
		TopicWatch topic = new TopicWatch();
		// chains cached before the new issues come
		OptionChainMemoryDB.getInstance().add(contract("XYZ", "O:XYZ\\30L18\\45.0"));
		OptionChainMemoryDB.getInstance().add(contract("I:SPX", "O:SPX\\30L18\\4900.0"));

		OptionsCPD.main(new String[0]);
		// the sample's BILL 2MO and 3MO prices
		assertEquals(List.of(4.22, 4.18), List.of(OptionChainMemoryDB.getInstance().getInterestRate().get60DayRate(),
				OptionChainMemoryDB.getInstance().getInterestRate().get90DayRate()));
		OptionsSnapManager snap = OptionsSnapManager.getInstance();
		for (long end = System.currentTimeMillis() + 10000; snap.getOptionChain("XYZ").size() < 3 && System.currentTimeMillis() < end;)
			Thread.sleep(200);
		// the row without a bid left out, the rows after it read
		assertEquals(Set.of("O:XYZ\\30L18\\45.0", "O:XYZ\\30L18\\50.0", "O:XYZ\\30X18\\50.0"), snap.getOptionChain("XYZ").keySet());
		assertEquals(Set.of("O:SPX\\30L18\\4900.0", "O:SPX\\30L18\\5000.0"), snap.getOptionChain("I:SPX").keySet());
		// the test settings' volatility of I:SPX on its chain's contract; XYZ has no line
		assertEquals(0.22, snap.getOptionChain("I:SPX").get("O:SPX\\30L18\\5000.0").getVolatility());
		assertEquals(0.0, snap.getOptionChain("XYZ").get("O:XYZ\\30X18\\50.0").getVolatility());
		assertEquals(Set.of("2030-11-15", "2030-12-18"), snap.getExpirationChain("XYZ").keySet());

		// a chain contract from the cache, another from its image; no option, no bean
		StockOptionBean put = snap.getFundamentalData("O:XYZ\\30X18\\50.0");
		assertEquals(List.of("XYZ", 900L), List.of(put.getUnderlyingStockTicker(), put.getOpenInterest()));
		StockOptionBean call60 = snap.getFundamentalData("O:XYZ\\30L18\\60.0");
		assertEquals(List.of(60.0, 700L, 2030), List.of(call60.getStrikePrice(), call60.getOpenInterest(), call60.getExpirationDate().get(Calendar.YEAR)));
		assertNull(snap.getFundamentalData("XYZ"));

		assertEquals(List.of("O:XYZ\\30L18\\60.0 LP=1.1"), snapped(snap, "O:XYZ\\30L18\\60.0", "XYZ", "O:XYZ\\30L18\\70.0"));

		// a null key is passed over, not the keys after it
		MasterOptionSubscriptions.subscribe("host", new Object[] { null, "O:XYZ\\30L18\\50.0", "XYZ" });
		topic.expect("O:XYZ\\30L18\\50.0", "LP=2.6", "TV=305", "MC=n", "BP=2.55", "AP=2.65", "BS=8", "AS=9", "BC=n", "AC=p", "EX=60");
		topic.expect("O:XYZ\\30L18\\60.0", "LP=1.1");
		// the streamed bean answers the snapshot
		assertEquals(List.of("O:XYZ\\30L18\\50.0 LP=2.6"), snapped(snap, "O:XYZ\\30L18\\50.0"));
		assertFalse(topic.latest.containsKey("XYZ"), topic.latest.keySet().toString());
	}

	private static StockOptionBean contract(String underlying, String ticker) {
		StockOptionBean bean = new StockOptionBean();
		bean.setTicker(ticker);
		bean.setUnderlyingStockTicker(underlying);
		Calendar expiry = Calendar.getInstance();
		expiry.set(2030, Calendar.NOVEMBER, 15);
		bean.setExpirationDate(expiry);
		return bean;
	}

	/** each bean's ticker and last price */
	private static List<String> snapped(OptionsSnapManager snap, String... tickers) {
		return snap.getSyncSnapData(tickers).stream().map(String::new)
				.map(b -> b.replaceAll("(?s)TK=([^\n]*).*\nLP=([^\n]*).*", "$1 LP=$2")).collect(Collectors.toList());
	}
}
