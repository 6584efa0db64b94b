package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (futures summary): only the members this project reads. */
public class FUTRSumm extends QuoddMsg {
	/** the day's high, low, change, percent change and volume so far */
	public double _high, _low, _netChg, _pctChg;
	public long _acVol;
}
