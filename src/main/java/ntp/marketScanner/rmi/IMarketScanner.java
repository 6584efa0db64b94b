package ntp.marketScanner.rmi;

import com.vallatro.bo.MarketScannerBO;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * What the market scanner serves over RMI: its latest cache, ticker to record.
 */
public interface IMarketScanner extends Remote {

	HashMap<String, MarketScannerBO> getLatestMarketScannerCache() throws RemoteException;
}
