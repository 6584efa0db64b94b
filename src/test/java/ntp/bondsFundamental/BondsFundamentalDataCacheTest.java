/*
 * Inserts two bond rows with run-specific tickers and loads them through the
 * BondsFundamentalDataCache singleton. It then checks the mapped fields and deletes the rows in
 * finally.
 */
package ntp.bondsFundamental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import ntp.bonds.bean.BondsFundamentalDataBean;
import ntp.marketScanner.DBManager;
import org.junit.jupiter.api.Test;

class BondsFundamentalDataCacheTest {

	@Test
	void loadFillsTheCacheFromBondsFundamentalData() throws Exception {
		// Up to eight digits from the clock tag this run's tickers, so the cleanup pattern removes
		// only this run's rows.
		String run = Long.toString(System.nanoTime() % 100000000L);
		Connection con = DBManager.getConnection();
		PreparedStatement ins = con.prepareStatement("INSERT INTO bonds_fundamental_data VALUES (?, ?, ?, ?, ?, ?)");
		try {
			for (int i = 1; i <= 2; i++) {
				ins.setString(1, "B" + i + "." + run);
				ins.setString(2, "12345678" + i);
				ins.setString(3, "Issuer " + i);
				// Row i matures on 203i-06-15, so row 2 gives 2032-06-15.
				ins.setDate(4, Date.valueOf("203" + i + "-06-15"));
				// Row 2 stores 4.125 × 2 = 8.25 and face value 1000 × 2 = 2000, as asserted below.
				ins.setDouble(5, 4.125 * i);
				ins.setInt(6, 1000 * i);
				ins.executeUpdate();
			}
			BondsFundamentalDataCache cache = BondsFundamentalDataCache.getInstance();
			cache.loadBondsFundamentalData();
			assertTrue(con.isClosed(), "the load closes its connection");

			BondsFundamentalDataBean bean = cache.getFundamentalData("B2." + run);
			assertEquals("123456782", bean.getCusip());
			assertEquals("Issuer 2", bean.getIssuerName());
			assertTrue(bean.getMaturityDate().startsWith("2032-06-15"), bean.getMaturityDate());
			assertEquals(8.25, bean.getInterestRate());
			assertEquals(2000, bean.getFaceValue());
			// No inserted column holds an exchange, so the cache supplies this fixed value itself.
			assertEquals("ARCA Bonds", bean.getExchange());
			assertEquals("123456781", cache.getFundamentalData("B1." + run).getCusip());
			// A ticker that was never inserted gives null.
			assertNull(cache.getFundamentalData("B3." + run));
		} finally {
			// Opens a fresh connection, since the load closed the first one.
			PreparedStatement del = DBManager.getConnection().prepareStatement("DELETE FROM bonds_fundamental_data WHERE TICKER LIKE ?");
			del.setString(1, "%." + run);
			del.executeUpdate();
		}
	}
}
