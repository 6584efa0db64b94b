package ntp.marketScanner.rmi;

import com.vallatro.bo.MarketScannerBO;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Timestamp;
import java.util.HashMap;

import ntp.marketScanner.controller.MarketScannerController;
import ntp.util.CPDProperty;

/**
 * Serves the latest market-scanner cache: binds itself under RMI_NAME (default MarketScanner) in
 * a registry it creates on RMI_PORT (default 1099) of cpd.properties. It is started from inside
 * the controller's constructor, so the controller is looked up at each call, not before.
 */
public class RMIServer implements IMarketScanner {

	/** the exported server, held so that it stays exported */
	private static RMIServer server;

	public void startRMIServer() throws RemoteException {
		CPDProperty property = CPDProperty.getInstance();
		String setting = property.getProperty("RMI_PORT");
		int port = setting == null ? Registry.REGISTRY_PORT : Integer.parseInt(setting);
		String name = property.getProperty("RMI_NAME");
		if (name == null) {
			name = "MarketScanner";
		}
		Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind(name, UnicastRemoteObject.exportObject(this, 0));
		server = this;
		System.out.println("[" + new Timestamp(System.currentTimeMillis()) + "] RMI server " + name + " started on port " + port);
	}

	public HashMap<String, MarketScannerBO> getLatestMarketScannerCache() {
		return MarketScannerController.getInstance().getLatestMarketScannerCache();
	}
}
