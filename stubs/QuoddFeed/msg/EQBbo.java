package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (best bid and offer): only the members this project reads. */
public class EQBbo extends QuoddMsg {
	public double _bid, _ask;
	public long _bidSize, _askSize;
	public String _bidMktCtr, _askMktCtr, _limitUpDown;

	public String LimitUpDown() { return _limitUpDown; }
}
