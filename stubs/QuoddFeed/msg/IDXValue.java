package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (index value): only the members this project reads. */
public class IDXValue extends QuoddMsg {
	public double _value, _open, _high, _low, _netChg, _pctChg;
	/** LAST, BID or ASK: where the value goes */
	public String _calcMethod;
	/** which ETP figure the value is, if any: Dividend, EstimatedCashPCU, IntradayValue, NetAssetValue, SharesOutstanding or TotalCashPCU */
	public String _etp;

	public double dVal() { return _value; }
	public String calcMethod() { return _calcMethod; }
	public boolean IsETPDividend() { return "Dividend".equals(_etp); }
	public boolean IsETPEstimatedCashPCU() { return "EstimatedCashPCU".equals(_etp); }
	public boolean IsETPIntradayValue() { return "IntradayValue".equals(_etp); }
	public boolean IsETPNetAssetValue() { return "NetAssetValue".equals(_etp); }
	public boolean IsETPSharesOutstanding() { return "SharesOutstanding".equals(_etp); }
	public boolean IsETPTotalCashPCU() { return "TotalCashPCU".equals(_etp); }
	public double ETPDividend() { return _value; }
	public double ETPEstimatedCashPCU() { return _value; }
	public double ETPIntradayValue() { return _value; }
	public double ETPNetAssetValue() { return _value; }
	public double ETPSharesOutstanding() { return _value; }
	public double ETPTotalCashPCU() { return _value; }
}
