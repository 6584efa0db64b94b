package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (futures miscellaneous update): only the members this project reads. */
public class FUTRMisc extends QuoddMsg {
	/** opening price, second opening price and settlement (close) */
	public double _open, _open2, _close;
}
