package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (stream status): only the members this project reads. */
public class Status extends QuoddMsg {
	public String _text;
	/** the request failed on the connection rather than at the server */
	public boolean _ioError;

	public String Text() { return _text; }
	public boolean IsIOException() { return _ioError; }
}
