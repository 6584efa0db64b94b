package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (market-maker quote): only the members this project reads. */
public class EQQuoteMM extends QuoddMsg {
	public double _bid, _ask;
	public long _bidSize, _askSize;
	public String _mktCtr, _mmid;
	public boolean _qteOpen = true, _canDisplayBid = true, _canDisplayAsk = true;

	public boolean IsOpen() { return _qteOpen; }
	public boolean CanDisplayBid() { return _canDisplayBid; }
	public boolean CanDisplayAsk() { return _canDisplayAsk; }
}
