package QuoddFeed.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QuoddFeed library's run-time statistics of a channel, kept in the file it is
 * given, one stat a line: "type|name|value" (type T time, B yes/no, D double, L long).
 * UltraChan.SetRunTimeStats writes them; a reader opened with bRead true sees each GetStat fresh.
 */
public class RunTimeStats {
	public static class Stat { public char _type; public String _name; }
	public static class TimeStat extends Stat { public long _val; }
	public static class BoolStat extends Stat { public boolean _val; }
	public static class DoubleStat extends Stat { public double _val; }
	public static class LongStat extends Stat { public long _val; }

	private final String file;
	private final int maxStat;
	private final boolean bRead;
	private final List<String> vals = new ArrayList<String>();
	private long saved;

	/** bRead false: the channel's stats (connected at, connected, messages, KB), the first maxStat of them */
	public RunTimeStats(String file, int maxStat, boolean bRead) {
		this.file = file;
		this.maxStat = maxStat;
		this.bRead = bRead;
		if (!bRead)
			update(0, false, 0, 0, true);
	}

	/** number of stats kept in the file; 0 when there is none */
	public static long size(String file) {
		try {
			return Files.readAllLines(Paths.get(file)).size();
		} catch (IOException e) {
			return 0;
		}
	}

	public Stat GetStat(int i) {
		List<String> l = vals;
		if (bRead) {
			try {
				l = Files.readAllLines(Paths.get(file));
			} catch (IOException e) {
				return null;
			}
		}
		if (i >= l.size() || i >= maxStat)
			return null;
		String[] p = l.get(i).split("\\|", 3);
		Stat s;
		switch (p[0].charAt(0)) {
		case 'T': TimeStat t = new TimeStat(); t._val = Long.parseLong(p[2]); s = t; break;
		case 'B': BoolStat b = new BoolStat(); b._val = Boolean.parseBoolean(p[2]); s = b; break;
		case 'D': DoubleStat d = new DoubleStat(); d._val = Double.parseDouble(p[2]); s = d; break;
		default: LongStat g = new LongStat(); g._val = Long.parseLong(p[2]); s = g;
		}
		s._type = p[0].charAt(0);
		s._name = p[1];
		return s;
	}

	/** The channel's figures; written to the file at most once a second unless forced. */
	synchronized void update(long connectedAt, boolean connected, long msgs, double kb, boolean force) {
		String[] all = { "T|Connected at|" + connectedAt, "B|Connected|" + connected, "L|Messages|" + msgs, "D|KBytes|" + kb };
		vals.clear();
		for (int i = 0; i < all.length && i < maxStat; i++)
			vals.add(all[i]);
		long now = System.currentTimeMillis();
		if (!force && now - saved < 1000)
			return;
		saved = now;
		try {
			Files.write(Paths.get(file), vals);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
