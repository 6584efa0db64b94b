package com.vallatro.bean;

import java.io.Serializable;

/**
 * The lookup data of one cusip as FundamentalData returns it (no caller here reads it).
 */
public class TickerLookupBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
