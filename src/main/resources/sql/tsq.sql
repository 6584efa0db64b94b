-- The MySQL role (database tsq, default sql_mode): the TSQ day tables, loaded by the TSQ loaders.
-- Loadable again and again: tables are created if missing, procedures replaced.

-- Trades, in the column order of the INSERTs without a column list (TSQMessageBatcher).
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_1_T (
	hashed_ticker BIGINT,
	msg_seq BIGINT,
	trd_seq BIGINT,
	cancel_flag SMALLINT,
	msg_type SMALLINT,
	vwap_flag SMALLINT,
	tqc1 VARCHAR(10),
	tqtime INT,
	tqdate CHAR(6),
	price DOUBLE,
	vwap DOUBLE,
	size BIGINT,
	total_volume BIGINT,
	bid DOUBLE,
	ask DOUBLE,
	bsize BIGINT,
	asize BIGINT,
	trd_id VARCHAR(20),
	txc VARCHAR(10),
	bxc VARCHAR(10),
	axc VARCHAR(10),
	rtl BIGINT,
	KEY (hashed_ticker)
);

-- Quotes, likewise.
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_1_Q (
	hashed_ticker BIGINT,
	msg_seq BIGINT,
	msg_type SMALLINT,
	vwap_flag SMALLINT,
	tqc1 VARCHAR(10),
	tqtime INT,
	tqdate CHAR(6),
	bid DOUBLE,
	ask DOUBLE,
	bsize BIGINT,
	asize BIGINT,
	bex VARCHAR(10),
	aex VARCHAR(10),
	rtl BIGINT,
	KEY (hashed_ticker)
);

CREATE TABLE IF NOT EXISTS TSQ_DAY_0_2_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_3_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_4_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_5_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_6_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_7_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_8_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_9_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_10_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_11_T LIKE TSQ_DAY_0_1_T;
-- Cancelled trades of every ticker.
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_X_T LIKE TSQ_DAY_0_1_T;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_2_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_3_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_4_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_5_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_6_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_7_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_8_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_9_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_10_Q LIKE TSQ_DAY_0_1_Q;
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_11_Q LIKE TSQ_DAY_0_1_Q;

-- Market-maker lines, in the column order of the CSV files (FinraLevel2QueryBuilder), loaded by
-- LOAD DATA LOCAL INFILE.
CREATE TABLE IF NOT EXISTS TSQ_DAY_0_MARKET_MAKERS (
	hashed_ticker BIGINT,
	msg_seq BIGINT,
	mmid VARCHAR(10),
	tqtime INT,
	tqdate CHAR(6),
	bid DOUBLE,
	bsize BIGINT,
	ask DOUBLE,
	asize BIGINT,
	msg_kind CHAR(1),
	trd_seq VARCHAR(20),
	KEY (hashed_ticker)
);

-- Called after a cancelled trade is written to TSQ_DAY_0_X_T: deletes the original trade (same
-- ticker, trade sequence and market centre) from the ticker's day table.
DELIMITER //
CREATE OR REPLACE PROCEDURE Duplicate_removal(IN p_ticker BIGINT, IN p_seq BIGINT,
		IN p_mkt_ctr VARCHAR(10), IN p_table VARCHAR(64))
BEGIN
	PREPARE dup_stmt FROM CONCAT('DELETE FROM ', p_table,
		' WHERE hashed_ticker = ? AND trd_seq = ? AND txc = ?');
	EXECUTE dup_stmt USING p_ticker, p_seq, p_mkt_ctr;
	DEALLOCATE PREPARE dup_stmt;
END//
DELIMITER ;
