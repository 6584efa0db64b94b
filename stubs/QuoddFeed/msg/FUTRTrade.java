package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (futures trade): only the members this project reads. */
public class FUTRTrade extends QuoddMsg {
}
