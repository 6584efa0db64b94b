package QuoddFeed.msg;

/**
 * Stand-in for the QuoddFeed client library's message base class, which can't be had: only the
 * members that this project's code calls.
 */
public class QuoddMsg {
}
