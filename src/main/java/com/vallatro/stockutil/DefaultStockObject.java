package com.vallatro.stockutil;

/**
 * Base of the stock records of this package: mStockType tells their kind (ECNStockActivity sets 3).
 */
public class DefaultStockObject {

	/**
	 * The kind of stock record.
	 */
	public int mStockType;
}
