package com.vallatro.bean;

import java.io.Serializable;

/**
 * The fundamental data of one symbol as FundamentalData returns it (no caller here reads it).
 */
public class DetailedQuoteBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
