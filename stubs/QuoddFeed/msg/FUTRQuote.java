package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (futures quote): only the members this project reads. */
public class FUTRQuote extends QuoddMsg {
	public double _bid, _ask;
	public long _bidSize, _askSize;
}
