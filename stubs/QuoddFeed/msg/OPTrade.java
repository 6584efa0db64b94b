package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (option trade): only the members this project reads. */
public class OPTrade extends QuoddMsg {
}
