package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (market-maker best bid and offer): only the members this project reads. */
public class EQBboMM extends QuoddMsg {
	public double _bid, _ask;
	public long _bidSize, _askSize;
	public String _bidMmid;
}
