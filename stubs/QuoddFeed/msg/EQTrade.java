package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (equity trade): only the members this project reads. */
public class EQTrade extends QuoddMsg {
	public double _trdPrc, _high, _low, _netChg, _pctChg, _openPrc, _vwap;
	public long _trdVol, _acVol, _trdID;
	public String _mktCtr;
	/** tick direction: '+' up, '-' down, ' ' unchanged */
	public char _prcTck;
	/** settlement type, report type, report detail and report flags of the trade report */
	public int _setlType, _rptType, _rptDetail, _rptFlags;
	public boolean _cxl, _eligible = true, _oddLot, _summary;

	public boolean IsCxl() { return _cxl; }
	public boolean IsEligible() { return _eligible; }
	public boolean IsOddLot() { return _oddLot; }
	public boolean IsSummary() { return _summary; }
	public double PrevClose() { return _trdPrc - _netChg; }
	public double vwap(int decimals) { return round(_vwap, decimals); }
}
