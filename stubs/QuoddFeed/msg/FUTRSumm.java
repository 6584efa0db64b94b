package QuoddFeed.msg;

/** Stand-in for the QuoddFeed library class of this name (futures summary): only the members this project reads. */
public class FUTRSumm extends QuoddMsg {
}
