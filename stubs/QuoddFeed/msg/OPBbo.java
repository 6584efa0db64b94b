package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (option best bid and offer): only the members this project reads. */
public class OPBbo extends QuoddMsg {
	public double _bid, _ask;
	public long _bidSize, _askSize;
	public String _bidMktCtr, _askMktCtr;
}
