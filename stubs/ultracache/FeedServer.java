package ultracache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ntp.util.NTPConstants;

/**
 * Stand-in for the market-data feed server (UltraCache) behind QuoddFeed.util.UltraChan, which
 * can't be had. It answers from a data file of frames "Type|name=value|..." only:
 * Image and Status lines are each ticker's snapshot (a snapshot reply names an Image's ticker
 * T"...); BlobTable lines with a qry pair answer the query of that name for the key in their tkr
 * pair; every other line is an update that streams to the subscribers of its ticker after the
 * snapshot and the open complete (mt '+'). A ticker with no line gets a Status with mt 'x'. The admin port takes close-price lines
 * &lt;UPD Name="T" FieldName="CLOSE" Value="v"/&gt;, sets T's Image _close and answers the batch with
 * &lt;EXAMPLES&gt;, an Error line per update it could not apply, and &lt;/EXAMPLES&gt;.
 * Start: FeedServer [port] dataFile [adminPort] (defaults NTPConstants.PORT and 7701).
 */
public class FeedServer {
	private static final Pattern UPD = Pattern.compile("<UPD Name=\"([^\"]*)\" FieldName=\"([^\"]*)\" Value=\"([^\"]*)\"/>");

	private final Map<String, String> snaps = new LinkedHashMap<String, String>();
	private final Map<String, String> tables = new LinkedHashMap<String, String>();
	private final List<String> updates = new ArrayList<String>();
	private final ServerSocket feed, admin;

	public FeedServer(int port, String dataFile, int adminPort) throws IOException {
		for (String l : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			l = l.trim();
			String type = l.split("\\|")[0];
			if (l.isEmpty() || l.startsWith("#"))
				continue;
			if (type.equals("Image") || type.equals("Status"))
				snaps.put(get(l, "tkr"), l);
			else if (type.equals("BlobTable") && !get(l, "qry").isEmpty())
				tables.put(get(l, "qry") + "|" + get(l, "tkr"), l);
			else
				updates.add(l);
		}
		feed = new ServerSocket(port);
		admin = new ServerSocket(adminPort);
		accept(feed, false);
		accept(admin, true);
	}

	public int port() { return feed.getLocalPort(); }
	public int adminPort() { return admin.getLocalPort(); }

	public static void main(String[] args) throws IOException {
		int n = args.length;
		FeedServer s = new FeedServer(n > 1 ? Integer.parseInt(args[0]) : NTPConstants.PORT, args[n > 1 ? 1 : 0],
				n > 2 ? Integer.parseInt(args[2]) : 7701);
		System.out.println("Feed server on port " + s.port() + ", admin port " + s.adminPort() + ", data " + args[n > 1 ? 1 : 0]);
	}

	private void accept(ServerSocket ss, boolean isAdmin) {
		new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					new Thread(() -> serve(s, isAdmin)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	private void serve(Socket s, boolean isAdmin) {
		try (Socket c = s;
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(c.getOutputStream(), false, StandardCharsets.UTF_8)) {
			StringBuilder errors = new StringBuilder();
			for (String req; (req = in.readLine()) != null;) {
				if (isAdmin) {
					for (Matcher m = UPD.matcher(req); m.find();)
						errors.append(close(m.group(1), m.group(2), m.group(3)));
					if (!in.ready()) {
						out.print("<EXAMPLES>\n" + errors + "</EXAMPLES>\n");
						errors.setLength(0);
					}
				} else
					answer(req, out);
				out.flush();
			}
		} catch (IOException e) {
		}
	}

	private void answer(String req, PrintWriter out) {
		String type = req.split("\\|")[0], tkr = get(req, "tkr"), sid = "sid=" + get(req, "sid");
		if (type.equals("Login"))
			out.print("Status|mt=S|_text=Session up for " + get(req, "user") + "\n");
		else if (type.equals("Subscribe"))
			stream(out, sid, tkr, t -> t.equals(tkr));
		else if (type.equals("SubscribeLevel2")) {
			boolean only = Boolean.parseBoolean(get(req, "lvl2Only"));
			stream(out, sid, tkr, t -> t.startsWith(tkr + "/") || !only && t.equals(tkr));
		} else if (type.equals("SubscribeAllLvl2"))
			stream(out, sid, "ALL_LEVEL2", t -> t.contains("/"));
		else if (type.equals("Snap")) {
			for (String t : all(req, "tkr")) {
				String l = snap(t);
				// a snapshot's Image names its ticker T"..., as its callers expect
				l = l == null ? dead(t) : l.startsWith("Image|") ? l + "|tkr=" + t + "\"" : l;
				out.print(with(l, "id=" + get(req, "id")));
			}
		} else if (type.equals("Query")) {
			String l;
			synchronized (this) {
				l = tables.get(get(req, "qry") + "|" + tkr);
			}
			if (l == null)
				l = "Status|tkr=" + tkr + "|mt=x|_text=no " + get(req, "qry") + " table for " + tkr;
			else if (!all(req, "fld").isEmpty())
				l = columns(l, all(req, "fld"));
			out.print(with(l, "id=" + get(req, "id")));
		}
	}

	/** the snapshots of the matching tickers, the open complete, then their updates */
	private void stream(PrintWriter out, String sid, String name, Predicate<String> match) {
		List<String> lines = new ArrayList<String>();
		synchronized (this) {
			for (String l : snaps.values())
				if (match.test(get(l, "tkr")))
					lines.add(l);
			lines.add("QuoddMsg|tkr=" + name + "|mt=+");
			for (String l : updates)
				if (match.test(get(l, "tkr")))
					lines.add(l);
		}
		if (lines.size() == 1)
			lines.set(0, dead(name));
		for (String l : lines)
			out.print(with(l, sid));
	}

	private synchronized String snap(String tkr) {
		return snaps.get(tkr);
	}

	private static String dead(String tkr) {
		return "Status|tkr=" + tkr + "|mt=x|_text=unknown ticker " + tkr;
	}

	/** an admin update: the error text, empty when applied */
	private synchronized String close(String tkr, String field, String value) {
		String l = snaps.get(tkr);
		if (!field.equals("CLOSE"))
			return "Error: field " + field + " not supported\n";
		if (l == null || !l.startsWith("Image|"))
			return "Error: no Image for " + tkr + "\n";
		snaps.put(tkr, l.replaceAll("\\|_close=[^|]*", "") + "|_close=" + value);
		return "";
	}

	/** the table with only the named columns, in that order */
	private static String columns(String table, List<String> flds) {
		List<String> cols = List.of(get(table, "cols").split(",", -1));
		StringBuilder b = new StringBuilder();
		for (String p : table.split("\\|")) {
			boolean isRow = p.startsWith("row=");
			if (!isRow && !p.startsWith("cols=")) {
				b.append(b.length() == 0 ? "" : "|").append(p);
				continue;
			}
			List<String> cells = List.of(p.substring(p.indexOf('=') + 1).split(",", -1));
			List<String> kept = new ArrayList<String>();
			for (String f : flds)
				kept.add(cols.indexOf(f) < 0 || cols.indexOf(f) >= cells.size() ? "" : cells.get(cols.indexOf(f)));
			b.append(isRow ? "|row=" : "|cols=").append(String.join(",", kept));
		}
		return b.toString();
	}

	/** the line with one more pair after its type, ended for the wire */
	private static String with(String line, String pair) {
		int i = line.indexOf('|');
		return (i < 0 ? line + "|" + pair : line.substring(0, i) + "|" + pair + line.substring(i)) + "\n";
	}

	/** the value of the last pair of that name, "" when there is none */
	private static String get(String line, String name) {
		List<String> v = all(line, name);
		return v.isEmpty() ? "" : v.get(v.size() - 1);
	}

	private static List<String> all(String line, String name) {
		List<String> v = new ArrayList<String>();
		for (String p : line.split("\\|"))
			if (p.startsWith(name + "="))
				v.add(p.substring(name.length() + 1));
		return v;
	}
}
