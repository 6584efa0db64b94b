package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (channel status): only the members this project reads. */
public class UCStatus extends QuoddMsg {
	public String _text;
	public long _msgs;
	/** summary only: Dump leaves out the counts */
	public boolean _bSumm;

	public String Dump() { return _bSumm ? _text : _text + " msgs=" + _msgs; }
}
