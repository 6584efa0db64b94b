/*
 * Names the numeric field tokens and control tokens of a record. CSPRawDataParser keys its maps by
 * the decimal text of these numbers, so "5" there is SYMBOL_TICKER and "24" is REFRESH. As
 * interface fields they are implicitly public, static and final. Every value is distinct, and a
 * new token must keep it so; the declaration order is not strictly ascending.
 */
package ntp.tsqdb.ctf;

/**
 * This interface contains token values for all the fields whihc can be 
 * found in  TSQ Dataset.
 */

public interface CTFTokens {
	/**
	 * The parser reads PERMISSION first and falls back to SRC_ID; it takes the exchange from
	 * SRC_ID and falls back to the permission.
	 */
	int PERMISSION 						= 3;
	int SRC_ID 							= 4;
	int SYMBOL_TICKER 					= 5;
	int PART_CODE 						= 7;
	int TRADE_PRICE 					= 8;
	int TRADE_SIZE 						= 9;
	/**
	 * When present, these four must all be "0" for the parser to treat a non-composite record as
	 * regional-only.
	 */
	int ASK_PRICE 						= 10;
	int ASK_SIZE 						= 11;
	int BID_PRICE 						= 12;
	int BID_SIZE 						= 13;
	int CURRENT_PRICE 					= 14;
	int ACTIVITY_DATE 					= 15;
	/**
	 * The parser drops a frame that lacks both this field and EXCHANGE_MESSAGE_TIMESTAMP.
	 */
	int ACTIVITY_DATE_TIME 				= 16;
	int TRADE_DATE 						= 17;
	int TRADE_DATE_TIME 				= 18;
	int QUOTE_DATE 						= 19;
	int QUOTE_DATE_TIME 				= 20;
	int TRADE_VOL 						= 22;
	int SESSION_VOLUMNE 				= 23;
	/**
	 * A value of 1 makes the parser drop the frame.
	 */
	int REFRESH 						= 24;
	int EXCHANGE_SEQUENCE 				= 28;
	/**
	 * A pink sheet record that carries all four of these is not treated as regional-only.
	 */
	int ASK_PART_SIZE 					= 29;
	int BID_PART_SIZE 					= 30;
	int ASK_PART_PRICE 					= 31;
	int BID_PART_PRICE 					= 32;
	int TRADE_PART_HIGH 				= 33;
	int TRADE_PART_LOW 					= 34;
	int TRADE_PART_OPEN 				= 35;
	int TRADE_PART_CLOSE 				= 37;
	int YEST_PART_CLOSE 				= 38;
	int LAST_TRADE_DATE 				= 53;
	int EXCHANGE_MESSAGE_TIMESTAMP 		= 55;
	int SRC_ID_NAME 					= 201;
	int ASK_CLOSE 						= 207;
	int RECORD_PRECISION 				= 209;
	int BID_CLOSE 						= 218;
	int RECORD_DATE 					= 232;
	int STOCK_TYPE 						= 246;
	int CORRECTION_NEW_TRADE_PRICE 		= 250;
	int CORRECTION_NEW_TRADE_SIZE 		= 251;
	int CORRECTION_PREV_TRADE_PRICE 	= 252;
	int CORRECTION_PREV_TRADE_SIZE 		= 253;
	int CONTRACT_VOL 					= 247;
	int UPDATE_DATE 					= 267;
	int DELAY_MINS 						= 269;
	int ENUM_CURRENCY 					= 270;
	int DISPLAY_PRECISION 				= 280;
	int EXPIRATION_DATE 				= 292;
	int MM_ID 							= 355;
	int CHG 							= 361;
	int PCT_CHANGE 						= 362;
	int OPEN_INTEREST 					= 369;
	int TRADE_HIGH 						= 388;
	int TRADE_LOW 						= 394;
	int TRADE_OPEN 						= 400;
	int FIRST_RANGE_OPEN 				= 402;
	int SECOND_RANGE_OPEN 				= 403;
	int YEST_CLOSE_PRICE 				= 407;
	int RECORD_RESET 					= 416;
	int SETTLE_PRICE 					= 418;
	int STRIKE_PRICE 					= 423;
	int STRIKE_DIVISOR 					= 425;
	int TRADE_BLOCK_COUNT 				= 440;
	int TRADE_BLOCK_VOL 				= 441;
	int TRADE_COND_PRICE 				= 447;
	int TRADE_COND_SIZE 				= 448;
	int PREV_TRADE_DATE 				= 451;
	int TRADE_UNIQUE_ID 				= 461;
	int YEST_TRADE_VOL 					= 473;
	int VWAP 							= 474;
	int BID_PART_CODE 					= 478;
	int ASK_PART_CODE 					= 479;
	int PART_OPEN_INTEREST 				= 603;
	int DIV_PCT_VALUE 					= 604;
	int PREV_PART_CODE 					= 605;
	int BID_CLOSE_SIZE 					= 790;
	int ASK_CLOSE_SIZE 					= 791;
	int UPDATE_TIME 					= 796;
	int CLOSING_RANGE 					= 845;
	int TRADE_PART_CODE 				= 854;
	int R_FACTOR1 						= 981;
	int R_FACTOR2 						= 982;
	int REGIONAL_PART_CODE 				= 1083;
	int EXTENDED_TRADE_CONDITION 		= 1021;
	int QUOTE_COND1 					= 2000;
	int TRADE_COND1 					= 2500;
	int ADJ_FACTOR 						= 3002;
	int CA_COMMENT 						= 3011;
	int CONTRACT_SIZE 					= 3015;
	int CONTRACT_HIGH 					= 3017;
	int CONTRACT_LOW 					= 3080;
	int FUND_SYMBOL_DELISTED 			= 3026;
	int PREV_SRC_ID 					= 3027;
	int EFFECTIVE_DATE 					= 3030;
	int DIVIDEND_EX_DATE 				= 3031;
	int SYMBOL_IPO 						= 3038;
	int DIV_PRICE 						= 3039;
	int VOLATILITY 						= 3049;
	int PAY_DATE 						= 3052;
	int PRIMARY_ID 						= 3129;
	int HIST_VOLATILITY 				= 3168;
	int PREV_INSTR_NAME 				= 3055;
	int FUND_PREV_CUSIP 				= 3056;
	int PREV_SYMBOL_TICKER 				= 3059;
	int SYMBOL_RESUMED 					= 3066;
	int SPLIT_FACTOR 					= 3075;
	int SPLIT_RATIO 					= 3079;
	int SYMBOL_SUSPENDED 				= 3081;
	int UNDERLYING_TICKER 				= 3083;
	int CUSIP 							= 3123;
	int INSTR_NAME 						= 3127;
	int UNDERLYING_ID 					= 3130;
	int INSTR_NAME2 					= 3177;
	int CA_MARKET 						= 3627;
	int FUND_RECORD_STATUS 				= 3666;
	
	/**
	 * CTF control tokens
	 */
	int QUERY_STATUS 			= 5001;
	int QUERY_COMMAND 			= 5022;
	int QUERY_TAG 				= 5026;
	/**
	 * On composite or pink sheet records, the parser records RNR_END_EXCHANGE_SEQUENCE when
	 * RNR_END_SEGMENT is 1 and RNR_END_TOTAL_SEGMENT is 2. It later drops other records that carry
	 * a recorded sequence.
	 */
	int RNR_END_EXCHANGE_SEQUENCE = 5061;
	int RNR_END_SEGMENT = 5062;
	int RNR_END_TOTAL_SEGMENT = 5063;	
	int RNR_END_SESSION_ID = 5064;
	
	/**
	 * RNR flag token
	 */
	int RNR_FLAG = 5070;
	/**
	 * RnR original exchange sequence
	 */
	int RNR_EXCH_ORIGINAL_SEQ = 5072;
	
	int YIELD_TMP = 13230;
	
	/**
	 * TAS record type
	 */
	int TAS_RECORD_TYPE = 0xC010;
}
