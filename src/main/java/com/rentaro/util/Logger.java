package com.rentaro.util;

import java.sql.Timestamp;

/**
 * Static log of the older code: each line goes to System.out behind a timestamp, and an
 * exception's stack trace follows its line.
 */
public class Logger {

	public static void init() throws Exception {
	}

	public static void log(String msg) {
		System.out.println(new Timestamp(System.currentTimeMillis()) + " " + msg);
	}

	public static void log(String msg, Throwable t) {
		log(msg);
		if (t != null) {
			t.printStackTrace(System.out);
		}
	}

	public static void trace(int level, String msg) {
		log("[" + level + "] " + msg);
	}

	public static void trace(int level, String msg, Throwable t) {
		log("[" + level + "] " + msg, t);
	}
}
