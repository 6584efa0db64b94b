package ntp.level2.collector;

import java.util.Comparator;

class L2Comparator implements Comparator {
  private boolean _bBid;

  public L2Comparator(boolean bBid) {
    _bBid = bBid;
  }

  public int compare(Object o1, Object o2) {
    return _bBid ? _cmpBid(o1, o2) : _cmpAsk(o1, o2);
  }

  private int _cmpBid(Object o1, Object o2) {
    Level2Record l1 = (Level2Record) o1;
    Level2Record l2 = (Level2Record) o2;

    // Bids sort highest price first; equal prices are ordered by market maker id.
    if (l1._dBid < l2._dBid)
      return 1;
    else if (l1._dBid > l2._dBid)
      return -1;

    return l1._mmid.compareTo(l2._mmid);
  }

  private int _cmpAsk(Object o1, Object o2) {
    Level2Record l1 = (Level2Record) o1;
    Level2Record l2 = (Level2Record) o2;

    // Asks sort lowest price first, with a zero ask placed after priced ones; zero asks are
    // ordered by market maker id.
    if (l1._dAsk == 0.0 && l2._dAsk != 0.0)
      return 1;
    else if (l2._dAsk == 0.0 && l1._dAsk != 0.0)
      return -1;
    else if (l1._dAsk > l2._dAsk)
      return 1;
    else if (l1._dAsk < l2._dAsk)
      return -1;

    return l1._mmid.compareTo(l2._mmid);
  }
}
