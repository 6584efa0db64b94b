package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (trading status): only the members this project reads. */
public class EQTradeSts extends QuoddMsg {
	public boolean _halted, _regSHO;

	public boolean IsRegSHO() { return _regSHO; }
}
