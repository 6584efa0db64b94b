package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (bond quote): only the members this project reads. */
public class BONDQuote extends QuoddMsg {
	public double _bid, _ask, _bidYield, _askYield;
	public long _bidSize, _askSize;
	public String _mktCtr;
}
