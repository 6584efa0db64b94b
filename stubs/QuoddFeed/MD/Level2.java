package QuoddFeed.MD;

import QuoddFeed.util.IUpdate;
import QuoddFeed.util.UltraChan;

/**
 * Stand-in for the QuoddFeed library's level-2 listener of one ticker: only the members this
 * project uses. Open(), called by the constructor, subscribes the ticker's level 2 on the channel
 * with this as the listener.
 */
public class Level2 extends IUpdate {
	protected UltraChan _uChan;
	protected String _tkr;
	protected Object _arg;
	protected boolean _bLvl2Only;

	/** maxRow and tSnap (book depth, snapshot interval) are not kept by the stand-in */
	public Level2(UltraChan uChan, String tkr, int maxRow, double tSnap, boolean bLvl2Only) {
		_uChan = uChan;
		_tkr = tkr;
		_bLvl2Only = bLvl2Only;
		Open();
	}

	public void Open() {
		_uChan.SubscribeLevel2(_tkr, _arg, _bLvl2Only, this);
	}
}
