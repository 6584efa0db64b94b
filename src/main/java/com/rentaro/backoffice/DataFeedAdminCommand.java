/*
 * Defines string constants naming data feed administration commands, plus three static flags
 * shared across threads.
 */
package com.rentaro.backoffice;

/**
 * Administration commands for the data feed.
 */

public class DataFeedAdminCommand {
  public final static String QUIT_APP = "QUIT_APP";
  public final static String CLOSE = "CLOSE";
  public final static String READ_CONFIG = "READ_CONFIG";
  public final static String PARSER_COUNT = "PARSER_COUNT";
  public final static String QUEUE_1_COUNT = "QUEUE_1_COUNT";
  public final static String QUEUE_2_COUNT = "QUEUE_2_COUNT";

  /**
   * The flags are volatile so that a change written on one thread is seen by other threads reading
   * them, and all three start false.
   */
  public volatile static boolean gQuit = false;
  public volatile static boolean gReadConfig = false;
  public volatile static boolean gDoGetDatafeed = false;
}
