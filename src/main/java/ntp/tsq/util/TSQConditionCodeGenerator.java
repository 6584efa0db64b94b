package ntp.tsq.util;

/**
 * Condition code 1 of a TSQ trade (tqc1) from the feed trade's settlement type, report type,
 * report detail and report flags. The codes, and the feed values they come from:
 * <pre>
 *  0 regular trade (no field below applies)
 *  2 cash settlement           (settlement type 1)
 *  3 next-day settlement       (settlement type 2)
 * 14 seller's option           (settlement type 3)
 * 18 average-price trade       (report detail 1)
 * 20 prior reference price     (report detail 2)
 * 21 derivatively priced       (report detail 3)
 *  4 out of sequence           (report type 1)
 *  5 sold last                 (report type 2)
 *  7 odd lot                   (report flag bit 1)
 * </pre>
 * 2, 3, 14, 18, 20 and 21 leave the trade out of the VWAP (VWAPCalculator, TSQMessageBatcher), so
 * they win over the others: the first that applies in the order of the table is the code.
 */
public class TSQConditionCodeGenerator {

	private static final String REGULAR = "0";
	private static final String[] SETTLEMENT = { null, "2", "3", "14" };
	private static final String[] REPORT_DETAIL = { null, "18", "20", "21" };
	private static final String[] REPORT_TYPE = { null, "4", "5" };
	private static final int ODD_LOT_FLAG = 1;
	private static final String ODD_LOT = "7";
	/** A Canadian trade on special terms, whatever its settlement. */
	private static final String SPECIAL_TERMS = "14";

	public static String generateConditionCode(int setlType, int rptType, int rptDetail, int rptFlags) {
		String code = code(SETTLEMENT, setlType);
		return code != null ? code : reportCode(rptType, rptDetail, rptFlags);
	}

	/**
	 * The same codes for a Canadian trade, except that every settlement other than the regular one
	 * is a special-terms trade, 14.
	 */
	public static String generateCanadianConditionCode(int setlType, int rptType, int rptDetail, int rptFlags) {
		return setlType != 0 ? SPECIAL_TERMS : reportCode(rptType, rptDetail, rptFlags);
	}

	private static String reportCode(int rptType, int rptDetail, int rptFlags) {
		String code = code(REPORT_DETAIL, rptDetail);
		if (code == null)
			code = code(REPORT_TYPE, rptType);
		if (code == null && (rptFlags & ODD_LOT_FLAG) != 0)
			code = ODD_LOT;
		return code != null ? code : REGULAR;
	}

	/** the code of a value in the table, null for 0 or a value it does not hold */
	private static String code(String[] table, int value) {
		return value > 0 && value < table.length ? table[value] : null;
	}
}
