package QuoddFeed.msg;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the QuoddFeed client library's message base class, which can't be had: only the
 * members that this project's code calls, plus the frame decoding of the stand-in wire.
 * A frame is one line "Type|name=value|...": Type is the simple name of a class of this package
 * and each pair sets the public field of that name (tkr, protocol, mt, _trdPrc, ...).
 */
public class QuoddMsg {
	/** ticker, protocol (feed/exchange id), message type ('+' open complete, 'x' dead, 'S' session), subtype */
	public String tkr;
	public int protocol;
	public char mt;
	public char mtSub;
	/** record sequence number; -1 when the frame carries none */
	public long rtl = -1;
	/** message time, epoch milliseconds */
	public long time;
	/** stream id of a subscription, request id of a Sync reply, subscription tag (set by UltraChan) */
	public int sid;
	public int id;
	public int tag;

	public String tkr() { return tkr; }
	public int protocol() { return protocol; }
	public char mt() { return mt; }
	public char mtSub() { return mtSub; }
	public long RTL() { return rtl; }
	public int StreamID() { return sid; }
	public int tag() { return tag; }
	public long MsgTime() { return time; }
	public long MsgTimeMs() { return time; }
	public String pTimeMs() { return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time)); }

	public static String pDateTimeMs(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
	}

	/** {hour, minute, second, millisecond} of the epoch milliseconds, local time */
	public static int[] timeHMSms(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return new int[] { c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) };
	}

	/** v rounded half-up to that many decimals */
	protected static double round(double v, int decimals) {
		return new java.math.BigDecimal(v).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	/** Decodes one frame (without its line end); an unknown Type gives a plain QuoddMsg. */
	public static QuoddMsg decode(String line) {
		String[] p = line.split("\\|");
		QuoddMsg m;
		try {
			m = (QuoddMsg) Class.forName("QuoddFeed.msg." + p[0]).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			m = new QuoddMsg();
		}
		for (int i = 1; i < p.length; i++) {
			int eq = p[i].indexOf('=');
			if (eq > 0)
				m.set(p[i].substring(0, eq), p[i].substring(eq + 1));
		}
		return m;
	}

	/** Sets the public field of that name from its text; names without a field are ignored. */
	protected void set(String name, String v) {
		try {
			Field f = getClass().getField(name);
			Class<?> t = f.getType();
			if (t == String.class) f.set(this, v);
			else if (t == int.class) f.setInt(this, Integer.parseInt(v));
			else if (t == long.class) f.setLong(this, Long.parseLong(v));
			else if (t == double.class) f.setDouble(this, Double.parseDouble(v));
			else if (t == boolean.class) f.setBoolean(this, Boolean.parseBoolean(v));
			else if (t == char.class) f.setChar(this, v.isEmpty() ? ' ' : v.charAt(0));
		} catch (NoSuchFieldException | IllegalAccessException e) {
		}
	}
}
