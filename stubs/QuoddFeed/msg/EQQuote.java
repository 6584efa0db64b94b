package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (exchange quote): only the members this project reads. */
public class EQQuote extends QuoddMsg {
	public double _bid, _ask;
	public long _bidSize, _askSize;
	public String _mktCtr;
}
