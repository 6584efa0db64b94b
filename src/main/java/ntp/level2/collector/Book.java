package ntp.level2.collector;

import QuoddFeed.msg.EQQuote;
import QuoddFeed.msg.EQQuoteMM;
import QuoddFeed.msg.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The local book of one stream (kept when CACHE_BOOK is YES): a row per market maker with its
 * latest bid and ask. Once the stream's open is complete it is printed, bids and asks best first.
 */
class Book {
  private int _streamId;
  private String _name;
  private HashMap<String, Level2Record> _rows = new HashMap<String, Level2Record>();

  public Book(int streamId, String streamName) {
    _streamId = streamId;
    _name = streamName;
  }

  /** A market maker's image names it by its bid centre, or by its last ticker part when that is "????". */
  public void OnImage(String StreamName, Image img) {
    String mmid = img._bidMktCtr;
    if ("????".equals(mmid))
      mmid = img.tkr().substring(img.tkr().lastIndexOf('/') + 1);
    update(mmid, img._bid, img._ask);
  }

  public void OnUpdate(String StreamName, EQQuote q) {
    update(q._mktCtr, q._bid, q._ask);
  }

  public void OnUpdate(String StreamName, EQQuoteMM q) {
    update(q._mmid, q._bid, q._ask);
  }

  public void OnOpenComplete() {
    List<Level2Record> rows = new ArrayList<Level2Record>(_rows.values());
    StringBuilder b = new StringBuilder("Book " + _name + " [" + _streamId + "] bids:");
    Collections.sort(rows, new L2Comparator(true));
    for (Level2Record r : rows)
      b.append(' ').append(r._mmid).append(' ').append(r._dBid);
    b.append(" asks:");
    Collections.sort(rows, new L2Comparator(false));
    for (Level2Record r : rows)
      b.append(' ').append(r._mmid).append(' ').append(r._dAsk);
    System.out.println(b);
  }

  private void update(String mmid, double bid, double ask) {
    Level2Record r = _rows.get(mmid);
    if (r == null)
      _rows.put(mmid, r = new Level2Record(mmid));
    r._dBid = bid;
    r._dAsk = ask;
  }
}
