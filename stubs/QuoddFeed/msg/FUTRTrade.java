package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (futures trade): only the members this project reads. */
public class FUTRTrade extends QuoddMsg {
	public double _trdPrc, _high, _low, _netChg, _pctChg;
	public long _trdVol, _acVol;
}
