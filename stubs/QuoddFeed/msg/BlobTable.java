package QuoddFeed.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QuoddFeed library's BlobTable, the table that answers the Sync* queries and
 * comes to OnBlobTable: only the members this project reads. On the wire the column names come
 * as "cols=a,b,c" and each row as one more "row=x,y,z" pair; cells hold no ',' or '|'.
 */
public class BlobTable extends QuoddMsg {
	/** the query this table answers (OptionSnap, Indices, ...) */
	public String qry;
	private String[] cols = {};
	private final List<String[]> rows = new ArrayList<String[]>();
	private int len;

	protected void set(String name, String v) {
		if (name.equals("cols"))
			cols = v.split(",", -1);
		else if (name.equals("row"))
			rows.add(v.split(",", -1));
		else {
			super.set(name, v);
			return;
		}
		len += v.length();
	}

	public String name() { return qry != null ? qry : tkr; }
	public int nRow() { return rows.size(); }
	public int nCol() { return cols.length; }
	/** bytes of table data; 0 for an empty reply */
	public int len() { return len; }
	public String GetColName(int col) { return col < cols.length ? cols[col] : null; }

	/** the cell, or null where the row has none */
	public String GetCell(int row, int col) {
		if (row < 0 || row >= rows.size() || col < 0 || col >= rows.get(row).length)
			return null;
		return rows.get(row)[col];
	}
}
