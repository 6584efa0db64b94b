package ejbserver;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import com.vallatro.bean.DetailedQuoteBean;
import com.vallatro.bean.RTDFundamentalDataBean;
import com.vallatro.bean.TickerLookupBean;
import com.vallatro.ejb.FundamentalData;

/**
 * Stand-in for the EJB server behind com.vallatro.ejb.FundamentalData (a host that is not
 * rebuilt): the JNDI initial-context factory that java.naming.factory.initial of
 * environment.properties names. Its context serves lookup (and close) only: the remote
 * interface's name gives the server's one FundamentalData bean, which serves in this JVM and
 * records each clearCache call; any other name is not found.
 */
public class FundamentalDataServer implements InitialContextFactory {

	public static final Bean BEAN = new Bean();

	public Context getInitialContext(Hashtable<?, ?> env) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					if (method.getName().equals("close")) {
						return null;
					}
					if (!method.getName().equals("lookup")) {
						throw new OperationNotSupportedException(method.getName());
					}
					if (!String.valueOf(args[0]).equals(FundamentalData.class.getName())) {
						throw new NameNotFoundException(String.valueOf(args[0]));
					}
					return BEAN;
				});
	}

	/** The bean: clearCache is the one call this project makes. */
	public static class Bean implements FundamentalData {

		private int clears;

		public synchronized boolean clearCache() {
			clears++;
			System.out.println(new Timestamp(System.currentTimeMillis()) + " FundamentalData.clearCache: cache cleared (" + clears + " so far)");
			return true;
		}

		public synchronized int clears() {
			return clears;
		}

		public DetailedQuoteBean getFundamantalData(String symbol) { throw new UnsupportedOperationException(); }
		public TickerLookupBean getCusipLookUpData(String cusip) { throw new UnsupportedOperationException(); }
		public List<DetailedQuoteBean> getFundamantalData(List<String> symbols) { throw new UnsupportedOperationException(); }
		public boolean updateTickerFundamantalData(String ticker) { throw new UnsupportedOperationException(); }
		public Hashtable<String, String> getFundamentalStockValueData(String symbol) { throw new UnsupportedOperationException(); }
		public List<RTDFundamentalDataBean> getRTDFundamentalData(List<String> symbols) { throw new UnsupportedOperationException(); }
		public void updateOTCCache() { throw new UnsupportedOperationException(); }
	}
}
