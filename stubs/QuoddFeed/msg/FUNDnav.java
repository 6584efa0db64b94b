package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (mutual-fund NAV): only the members this project reads. */
public class FUNDnav extends QuoddMsg {
	public double _nav, _price, _close, _netChg, _pctChg, _totalCashDist;
	public int _flags;
	public String _distroType;
	public long _exDate;
}
