/*
 * Static helpers that turn the CPD's recurring events into one-line messages. They write them at
 * info, warning or error level through one shared handler, so callers need no logger of their own.
 */
package ntp.logger;

import QuoddFeed.msg.Image;

import ntp.util.logger.LogHandler;
import ntp.util.logger.LogManager;

/**
 * Event log of the options CPD and the StreetSoft jobs, through the log4j logger "NTP".
 */
public class NTPLogger {

	/**
	 * Obtained once when the class loads, and every helper below writes through it.
	 */
	private static final LogHandler log = LogManager.getLogger("NTP");

	public static void info(String msg) { log.logInfo(msg); }
	public static void warning(String msg) { log.logWarning(msg); }
	public static void error(String msg) { log.logError(msg); }

	/**
	 * Of the event helpers, only a missing or invalid property is logged as a warning; the rest
	 * log at info.
	 */
	public static void missingProperty(String key) { warning("Property " + key + " is missing or invalid"); }
	public static void defaultSetting(String key, String value) { info("Property " + key + " set to its default " + value); }
	public static void dropSymbol(String tkr, String reason) { info("Dropped " + tkr + ": " + reason); }
	public static void connectChannel(String channel) { info("Channel " + channel + " started"); }
	public static void subscribe(String tkr, String channel, int streamID) { info("Subscribed " + tkr + " on " + channel + " stream " + streamID); }
	/**
	 * The ticker logged is taken from the image itself rather than passed in.
	 */
	public static void image(String channel, Image img) { info("Image " + img.tkr() + " on " + channel); }
	public static void dead(String tkr, String channel) { info("Dead ticker " + tkr + " on " + channel); }
	/**
	 * The status character is printed as it stands, untranslated.
	 */
	public static void unknown(String tkr, String channel, char mt) { info("Status " + mt + " of " + tkr + " on " + channel); }
	public static void newIssue(String tkr, String instrument) { info("New issue " + tkr + " " + instrument); }
}
