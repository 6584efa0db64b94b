package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (option exchange quote): only the members this project reads. */
public class OPQuote extends QuoddMsg {
	public double _bid, _ask;
	public long _bidSize, _askSize;
	public String _mktCtr;
}
