package QuoddFeed.msg;

/**
 * Stand-in for the QuoddFeed library's Image, the full snapshot of one instrument (quote, trade,
 * OHLC, volume, fund/ETP and option fields): only the members this project reads.
 */
public class Image extends QuoddMsg {
	public double _bid, _ask, _trdPrc, _open, _open2, _high, _low, _close, _netChg, _pctChg, _vwap, _value;
	public long _bidSize, _askSize, _trdVol, _acVol, _openVol, _bidTime, _trdTime, _closeDate, _settleDate;
	public String _bidMktCtr, _askMktCtr, _trdMktCtr, _priMktCtr;
	public int _iBidMktCtr, _iAskMktCtr, _BBquoted, _halted, _regSHO;
	public char _prcTck;
	public double _fundNav, _fundPrc, _fundClose, _fundNetChg, _fundPctChg;
	public double _ETPIntraDay, _ETPNav, _ETPEstCashPCU, _ETPTotCashPCU, _ETPDividend, _ETPSharesOut;
	public String _desc, _tier, _limitUpDown;
	public boolean _qteOpen = true, _canDisplayBid = true, _canDisplayAsk = true;
	/** option expiration yyyyMMdd, strike, PUT or CALL, open interest */
	public int _optExp;
	public double _optStrike;
	public String _optPutCall;
	public long _optOpenInt;

	public String Description() { return _desc; }
	public String Tier() { return _tier; }
	public String LimitUpDown() { return _limitUpDown; }
	public boolean QteIsOpen() { return _qteOpen; }
	public boolean QteCanDisplayBid() { return _canDisplayBid; }
	public boolean QteCanDisplayAsk() { return _canDisplayAsk; }
	public int OptionExpiration() { return _optExp; }
	public double OptionStrike() { return _optStrike; }
	public String OptionPutOrCall() { return _optPutCall; }
	public long OptionOpenInterest() { return _optOpenInt; }
	public double vwap(int decimals) { return round(_vwap, decimals); }
}
