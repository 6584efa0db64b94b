/*
 * Gives every listener empty default callbacks, so it overrides only those it needs. dispatch
 * sends each decoded message to the callback for its kind: Image, Status, channel status,
 * contributed or queried BlobTable, or plain QuoddMsg, which turns open-complete into
 * OnOpenComplete. Any other class goes to the OnUpdate overload for its exact class, found by
 * reflection.
 */
package QuoddFeed.util;

import QuoddFeed.msg.BONDQuote;
import QuoddFeed.msg.BONDTrade;
import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.EQBbo;
import QuoddFeed.msg.EQBboMM;
import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQQuoteMM;
import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.EQTradeSts;
import QuoddFeed.msg.FUNDnav;
import QuoddFeed.msg.FUTRMisc;
import QuoddFeed.msg.FUTRQuote;
import QuoddFeed.msg.FUTRSumm;
import QuoddFeed.msg.FUTRTrade;
import QuoddFeed.msg.IDXSummary;
import QuoddFeed.msg.IDXValue;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.OPBbo;
import QuoddFeed.msg.OPQuote;
import QuoddFeed.msg.OPTrade;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.msg.UCStatus;

import java.io.DataInputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for the QuoddFeed library's callback base class (of UltraChan and MD.Level2): every
 * callback this project overrides, doing nothing, so a listener overrides only what it uses.
 */
public class IUpdate {
	public void OnConnect() {}
	public void OnDisconnect() {}
	public void OnSession(String txt, boolean bUP) {}
	public void OnStatus(UCStatus sts) {}
	public void OnRaw(DataInputStream in, QuoddMsg qm, ByteBuffer buf) {}
	public void OnOpenComplete() {}
	public void OnStatus(String StreamName, Status sts) {}
	public void OnImage(String StreamName, Image img) {}
	public void OnBlobTable(String qry, BlobTable blobTable) {}
	public void OnContrib(String StreamName, BlobTable blobTable) {}

	/** Any other message, e.g. a stream's open complete (mt '+'), which goes on to OnOpenComplete. */
	public void OnQuoddMsg(String StreamName, QuoddMsg qm) {
		if (qm.mt() == '+')
			OnOpenComplete();
	}

	public void OnUpdate(String StreamName, EQTrade m) {}
	public void OnUpdate(String StreamName, EQTradeSts m) {}
	public void OnUpdate(String StreamName, EQQuote m) {}
	public void OnUpdate(String StreamName, EQQuoteMM m) {}
	public void OnUpdate(String StreamName, EQBbo m) {}
	public void OnUpdate(String StreamName, EQBboMM m) {}
	public void OnUpdate(String StreamName, BONDQuote m) {}
	public void OnUpdate(String StreamName, BONDTrade m) {}
	public void OnUpdate(String StreamName, FUNDnav m) {}
	public void OnUpdate(String StreamName, IDXSummary m) {}
	public void OnUpdate(String StreamName, IDXValue m) {}
	public void OnUpdate(String StreamName, FUTRTrade m) {}
	public void OnUpdate(String StreamName, FUTRQuote m) {}
	public void OnUpdate(String StreamName, FUTRSumm m) {}
	public void OnUpdate(String StreamName, FUTRMisc m) {}
	public void OnUpdate(String StreamName, OPTrade m) {}
	public void OnUpdate(String StreamName, OPQuote m) {}
	public void OnUpdate(String StreamName, OPBbo m) {}

	/** Calls the callback that takes this message's class. */
	void dispatch(String name, QuoddMsg m) throws ReflectiveOperationException {
		if (m instanceof Image)
			OnImage(name, (Image) m);
		else if (m instanceof Status)
			OnStatus(name, (Status) m);
		else if (m instanceof UCStatus)
			OnStatus((UCStatus) m);
		else if (m instanceof BlobTable && m.mt() == 'C')
			OnContrib(name, (BlobTable) m);
		else if (m instanceof BlobTable)
			OnBlobTable(name, (BlobTable) m);
		else if (m.getClass() == QuoddMsg.class)
			OnQuoddMsg(name, m);
		else
			IUpdate.class.getMethod("OnUpdate", String.class, m.getClass()).invoke(this, name, m);
	}
}
