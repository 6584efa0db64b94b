package com.vallatro.tsq;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Orders finished data file names oldest first by the time in the name: "TSQData.<millis>.C",
 * "TSQ_DATA.<millis>.C" or "yyyy-MM-dd:HH.mm.ss.C". Names of one time, and names of another
 * form, follow by name.
 */
public class TSQFilenameComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		long t1 = time((String) o1);
		long t2 = time((String) o2);
		return t1 != t2 ? Long.compare(t1, t2) : ((String) o1).compareTo((String) o2);
	}

	private static long time(String name) {
		int end = name.indexOf(".C");
		String stem = end > 0 ? name.substring(0, end) : name;
		try {
			if (stem.indexOf(':') > 0) {
				return new SimpleDateFormat("yyyy-MM-dd:HH.mm.ss").parse(stem).getTime();
			}
			return Long.parseLong(stem.substring(stem.lastIndexOf('.') + 1));
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}
}
