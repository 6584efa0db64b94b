package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (index summary): only the members this project reads. */
public class IDXSummary extends QuoddMsg {
}
