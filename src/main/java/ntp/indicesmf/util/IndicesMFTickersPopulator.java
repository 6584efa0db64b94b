package ntp.indicesmf.util;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.util.UltraChan;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ntp.util.NTPConstants;

/**
 * The index tickers (column 0 of the feed's Indices table) and the mutual-fund tickers (column 0
 * of its exchange ticker table for "MF"). The lists are the populator's own sets, so what a
 * caller adds to them stays.
 */
public class IndicesMFTickersPopulator
{
	private static final String MUTUAL_FUNDS_EXCHANGE = "MF";
	private static IndicesMFTickersPopulator instance = new IndicesMFTickersPopulator();
	private Set<String> indicesList = new HashSet<String>();
	private Set<String> mutualFundsList = new HashSet<String>();

	private IndicesMFTickersPopulator() {}

	public static IndicesMFTickersPopulator getInstance() {
		return instance;
	}

	public void initialize() {
		populateIndicesTickers();
		populateMFTickers();
	}

	public void populateIndicesTickers() {
		addTickers(indicesList, false);
	}

	public void populateMFTickers() {
		addTickers(mutualFundsList, true);
	}

	public Set<String> getIndicesList() {
		return indicesList;
	}

	public Set<String> getMutualFundsList() {
		return mutualFundsList;
	}

	/** both lists */
	public Collection<String> getAllTickers() {
		Set<String> all = new HashSet<String>(indicesList);
		all.addAll(mutualFundsList);
		return all;
	}

	private void addTickers(Set<String> list, boolean funds) {
		UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT, "indicesMF", "indicesMF", false);
		query.Start();
		BlobTable table = funds ? query.SyncGetExchTickers(MUTUAL_FUNDS_EXCHANGE, new Object()) : query.SyncGetIndices(new Object());
		query.Stop();
		// A table the feed does not hold comes back null and adds nothing.
		for (int row = 0; table != null && row < table.nRow(); row++) {
			if (table.GetCell(row, 0) != null)
				list.add(table.GetCell(row, 0));
		}
		System.out.println(new Timestamp(System.currentTimeMillis()) + " " + list.size() + (funds ? " mutual fund" : " indices") + " tickers from UC");
	}
}
