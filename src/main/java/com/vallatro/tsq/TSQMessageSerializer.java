package com.vallatro.tsq;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a serialized TSQ record, the KEY=value lines that com.vallatro.bean.TSQBean.getBytes
 * writes (TK ticker, TC trade market center, TP trade price, ...).
 */
public class TSQMessageSerializer {

	/** each line's key and value as Strings; a line without '=' is skipped */
	public static Map parseKeyValues(byte[] bytes) {
		Map<String, String> values = new HashMap<String, String>();
		for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				values.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return values;
	}
}
