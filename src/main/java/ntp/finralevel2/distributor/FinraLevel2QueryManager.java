/*
 * A singleton whose buildQueryFiles starts a new FinraLevel2QueryWriter thread on every call.
 */
package ntp.finralevel2.distributor;

public class FinraLevel2QueryManager {
	private static FinraLevel2QueryManager instance = new FinraLevel2QueryManager();
	
	private FinraLevel2QueryManager() {
	}
	
	public static FinraLevel2QueryManager getInstance() {
		return instance;
	}
	
	public void buildQueryFiles() {
		FinraLevel2QueryWriter writer = new FinraLevel2QueryWriter();
		writer.start();
	}
}
