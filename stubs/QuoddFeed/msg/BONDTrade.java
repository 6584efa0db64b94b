package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (bond trade): only the members this project reads. */
public class BONDTrade extends QuoddMsg {
	public double _trdPrc, _high, _low, _netChg, _pctChg, _vwap;
	public long _trdVol, _acVol;
	public String _mktCtr;
}
