package QuoddFeed.util;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.msg.UCStatus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the QuoddFeed library's feed connection, which can't be had: only the members this
 * project calls. Start() connects (again and again while started), logs in and (re)opens the
 * subscriptions; each received frame "Type|name=value|..." is decoded into its message class and
 * handed to the callback of the stream's listener (the channel itself unless Subscribe was given
 * one). A frame of no known stream goes to the channel's own callbacks under its ticker, so raw
 * bytes captured from one channel replay to another through a plain socket. Sync* send a request
 * and wait (at most 30 s) for the frames carrying its id.
 */
public class UltraChan extends IUpdate {
	public enum AssetClass { INDEX }

	private static final long TIMEOUT = 30000;

	private static class Stream {
		String req, name;
		int tag;
		IUpdate listener;
	}

	private final String host, user, pwd;
	private final int port;
	private final Object lock = new Object();
	private final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private final Map<Integer, List<QuoddMsg>> replies = new HashMap<Integer, List<QuoddMsg>>();
	/** stream and request ids, unique in the process (a listener of several channels keys its streams by id) */
	private static final AtomicInteger nextId = new AtomicInteger();
	private volatile boolean running, onRaw;
	private Socket sock;
	private OutputStream out;
	private RunTimeStats stats;
	private long connectedAt, msgs, bytes;

	/** The last flag, false at every caller, is not used by the stand-in. */
	public UltraChan(String host, int port, String user, String pwd, boolean flag) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
	}

	public String uHost() { return host; }
	public int uPort() { return port; }
	public void SetOnRaw(boolean bRaw) { onRaw = bRaw; }

	public RunTimeStats SetRunTimeStats(String file, int maxStat) {
		return stats = new RunTimeStats(file, maxStat, false);
	}

	public void Start() {
		if (running)
			return;
		running = true;
		new Thread(this::run, "UltraChan " + host + ":" + port).start();
	}

	public void Stop() {
		running = false;
		synchronized (lock) {
			try {
				if (sock != null)
					sock.close();
			} catch (IOException e) {
			}
			lock.notifyAll();
		}
	}

	public int Subscribe(String tkr, Object arg) { return Subscribe(tkr, arg, this); }
	public int Subscribe(String tkr, Object arg, IUpdate listener) { return open("Subscribe", "|tkr=" + tkr, tkr, arg, listener); }

	/**
	 * the ticker's level 2 (its "ticker/participant" instruments), and its own stream unless
	 * bLvl2Only; each message comes under its instrument's name
	 */
	public int SubscribeLevel2(String tkr, Object arg, boolean bLvl2Only, IUpdate listener) {
		return open("SubscribeLevel2", "|tkr=" + tkr + "|lvl2Only=" + bLvl2Only, null, arg, listener);
	}

	/** level 2 of every ticker; each message comes under its own ticker */
	public void SubscribeAllLvl2(Object arg) { open("SubscribeAllLvl2", "", null, arg, this); }

	public void Unsubscribe(int streamID) {
		synchronized (lock) {
			if (streams.remove(streamID) != null)
				send("Unsubscribe|sid=" + streamID);
		}
	}

	/** One Image (or Status) per ticker, in order; a ticker the reply missed gets a Status with IsIOException(). */
	public QuoddMsg[] SyncMultiSnap(String[] tkrs, Object arg) {
		StringBuilder req = new StringBuilder("Snap");
		for (String t : tkrs)
			req.append("|tkr=").append(t);
		List<QuoddMsg> got = request(req.toString(), tkrs.length);
		QuoddMsg[] r = new QuoddMsg[tkrs.length];
		for (int i = 0; i < r.length; i++) {
			if (i < got.size()) {
				r[i] = got.get(i);
				continue;
			}
			Status s = new Status();
			s.tkr = tkrs[i];
			s.mt = 'x';
			s._ioError = true;
			s._text = "no reply from " + host + ":" + port;
			r[i] = s;
		}
		return r;
	}

	public QuoddMsg SyncSnap(String tkr, Object arg) { return SyncMultiSnap(new String[] { tkr }, arg)[0]; }

	/** the option chain of the root, only the named columns if any */
	public BlobTable SyncGetOptionSnap(String root, Object arg, String[] flds) { return query("OptionSnap", root, flds); }
	public BlobTable SyncGetAllFutures(Object arg) { return query("AllFutures", "", null); }
	public BlobTable SyncGetFuturesChain(String root, Object arg) { return query("FuturesChain", root, null); }
	public BlobTable SyncGetIndices(Object arg) { return query("Indices", "", null); }
	public BlobTable SyncGetFundamentalData(Object arg, AssetClass ac) { return query("Fundamental", ac.name(), null); }
	public BlobTable SyncGetExchTickers(String exch, Object arg) { return query("ExchTickers", exch, null); }

	/** the table, or null when the server holds none or does not answer */
	private BlobTable query(String qry, String key, String[] flds) {
		StringBuilder req = new StringBuilder("Query|qry=" + qry + "|tkr=" + key);
		for (int i = 0; flds != null && i < flds.length; i++)
			req.append("|fld=").append(flds[i]);
		List<QuoddMsg> got = request(req.toString(), 1);
		return !got.isEmpty() && got.get(0) instanceof BlobTable ? (BlobTable) got.get(0) : null;
	}

	private int open(String type, String args, String name, Object arg, IUpdate listener) {
		synchronized (lock) {
			Stream s = new Stream();
			int sid = nextId.incrementAndGet();
			s.req = type + "|sid=" + sid + args;
			s.name = name;
			s.tag = arg instanceof Number ? ((Number) arg).intValue() : 0;
			s.listener = listener;
			streams.put(sid, s);
			send(s.req);
			return sid;
		}
	}

	/** Sends the request with a new id once connected and waits for n reply frames. */
	private List<QuoddMsg> request(String req, int n) {
		List<QuoddMsg> got = new ArrayList<QuoddMsg>();
		long end = System.currentTimeMillis() + TIMEOUT;
		synchronized (lock) {
			int id = nextId.incrementAndGet();
			replies.put(id, got);
			try {
				while (out == null && running && System.currentTimeMillis() < end)
					lock.wait(Math.max(1, end - System.currentTimeMillis()));
				if (send(req.replaceFirst("\\|", "|id=" + id + "|")))
					while (got.size() < n && out != null && System.currentTimeMillis() < end)
						lock.wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				replies.remove(id);
			}
			return new ArrayList<QuoddMsg>(got);
		}
	}

	/** under lock; false when not connected */
	private boolean send(String frame) {
		if (out == null)
			return false;
		try {
			out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void run() {
		while (running) {
			Socket s = null;
			try {
				s = new Socket(host, port);
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				connected(s);
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				for (int b; (b = in.read()) >= 0;) {
					line.write(b);
					if (b == '\n') {
						frame(in, line.toByteArray());
						line.reset();
					}
				}
			} catch (IOException e) {
			}
			if (s != null)
				disconnected(s);
			if (running) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void connected(Socket s) throws IOException {
		synchronized (lock) {
			sock = s;
			out = s.getOutputStream();
			send("Login|user=" + user + "|pwd=" + pwd);
			for (Stream st : streams.values())
				send(st.req);
			lock.notifyAll();
		}
		connectedAt = System.currentTimeMillis();
		channelStatus("CONNECT", true);
		OnConnect();
	}

	private void disconnected(Socket s) {
		synchronized (lock) {
			sock = null;
			out = null;
			lock.notifyAll();
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		channelStatus("DISCONNECT", true);
		OnDisconnect();
		OnSession("DISCONNECT " + host + ":" + port, false);
	}

	private void channelStatus(String what, boolean force) {
		if (stats != null)
			stats.update(connectedAt, out != null, msgs, bytes / 1024.0, force);
		if (force) {
			UCStatus u = new UCStatus();
			u._text = what + " " + host + ":" + port;
			u._msgs = msgs;
			OnStatus(u);
		}
	}

	private void frame(DataInputStream in, byte[] raw) {
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		if (text.isEmpty())
			return;
		msgs++;
		bytes += raw.length;
		try {
			QuoddMsg m = QuoddMsg.decode(text);
			channelStatus(null, false);
			if (onRaw)
				OnRaw(in, m, ByteBuffer.wrap(raw));
			Stream st;
			synchronized (lock) {
				List<QuoddMsg> r = replies.get(m.id);
				if (m.id != 0 && r != null) {
					r.add(m);
					lock.notifyAll();
					return;
				}
				st = m.sid != 0 ? streams.get(m.sid) : null;
			}
			if (m instanceof Status && m.mt() == 'S')
				OnSession(((Status) m).Text(), true);
			else if (st == null)
				dispatch(m.tkr(), m);
			else {
				m.tag = st.tag;
				st.listener.dispatch(st.name != null ? st.name : m.tkr(), m);
			}
		} catch (Exception e) {
			System.out.println("UltraChan: frame " + text + " failed: " + e);
			e.printStackTrace();
		}
	}
}
