package ntp.level2.collector;

/**
 * One market maker's row of a Book: its latest bid and ask.
 */
class Level2Record {
  String _mmid;
  double _dBid;
  double _dAsk;

  Level2Record(String mmid) {
    _mmid = mmid;
  }
}
