-- The Oracle role (database ntp, connections in sql_mode=ORACLE). Loadable again and again:
-- tables are created if missing. Later parts add their tables here.
SET sql_mode=ORACLE;

-- Read by ntp.bondsFundamental.BondsFundamentalDataCache.
CREATE TABLE IF NOT EXISTS bonds_fundamental_data (
	TICKER VARCHAR2(20) PRIMARY KEY,
	CUSIP VARCHAR2(12),
	ISSUERNAME VARCHAR2(100),
	MATURITYDATE DATE,
	INTERESTRATE NUMBER(9,4),
	FACEVALUE NUMBER(10)
);

-- Read by ntp.marketScanner.db.MarketScannerDatabaseManager: one scanner record per STOCK
-- ticker with its shares outstanding (text, 'N/A' when unknown), industry, sector (optional)
-- and 52-week range (text).
CREATE TABLE IF NOT EXISTS STOCK (
	COMPANY_ID NUMBER(10) PRIMARY KEY,
	COMPANY_NAME VARCHAR2(100),
	TICKER VARCHAR2(20)
);
CREATE TABLE IF NOT EXISTS MARKET_GUIDE_DATA (
	COMPANY_ID NUMBER(10) PRIMARY KEY,
	SHARES_OUTSTD VARCHAR2(30)
);
CREATE TABLE IF NOT EXISTS INDUSTRY_STOCK (
	COMPANY_ID NUMBER(10),
	INDUSTRY_ID NUMBER(10)
);
CREATE TABLE IF NOT EXISTS SECTOR_DATA (
	TICKER VARCHAR2(20) PRIMARY KEY,
	SECTOR VARCHAR2(60)
);
CREATE TABLE IF NOT EXISTS DATA_FEEDS (
	COMPANY_ID NUMBER(10) PRIMARY KEY,
	FIFTYTWO_WK_HIGH_VALUE VARCHAR2(30),
	FIFTYTWO_WK_LOW_VALUE VARCHAR2(30)
);

-- The pink-sheet list of ntp.pinkSheetData.PinkSheetSnapManager, filled through
-- DATA_FEEDS_PKG.OTC_PINK: pink tickers quoted on the pink sheets alone, and those dually quoted
-- on the OTCBB. ntp.util.StockRetriever.populatePinkSheetTickers reads the first.
CREATE TABLE IF NOT EXISTS UNIQUE_PINK_SYMBOLS (
	SYMBOL VARCHAR2(30) NOT NULL
);
CREATE TABLE IF NOT EXISTS OTCBB_Dually_Quoted (
	TICKER VARCHAR2(30) NOT NULL
);
CREATE OR REPLACE VIEW otcbb_dually_quoted AS SELECT TICKER FROM OTCBB_Dually_Quoted;

-- The OTC tier of each ticker (PK, QB, QX, ...), read by ntp.util.TierTickerRetriever.
CREATE TABLE IF NOT EXISTS TIER_TICKERS (
	TICKER VARCHAR2(30) PRIMARY KEY,
	TIER VARCHAR2(10) NOT NULL
);

-- Split and dividend announcements, read by ntp.splitData.splitData.SplitDataCollector for the
-- rows whose Ex_Div_Date (MM/DD/RR text) is today; Split_Literal is "a-b" or "n%".
CREATE TABLE IF NOT EXISTS Mergent_Dividend_Data (
	Ticker VARCHAR2(20),
	Split_Literal VARCHAR2(20),
	Announcement_Date DATE,
	Ex_Div_Date VARCHAR2(8),
	dividend_amount NUMBER(12,4)
);

-- The split job's adjusted closes, emptied at each run: ticker, "Split" or "DivPayout", the
-- factor or dividend, the close, the adjusted close, 1 when pushed to the feed server.
CREATE TABLE IF NOT EXISTS price_adjustment_info (
	TICKER VARCHAR2(20),
	CORP_ACTION VARCHAR2(20),
	ADJUSTMENT VARCHAR2(20),
	CLOSE_PRICE NUMBER(14,4),
	ADJUSTED_CLOSE NUMBER(14,4),
	IS_PUSHED NUMBER(1)
);

-- Index fundamentals and descriptions, written by DATA_FEEDS_PKG.INSERT_INDICES_FUND_DATA and
-- INSERT_INDICES_DESCRIPTION.
CREATE TABLE IF NOT EXISTS INDICES_FUND_DATA (
	TICKER VARCHAR2(30) PRIMARY KEY,
	SEDOL VARCHAR2(20),
	CUSIP VARCHAR2(20),
	EXCHANGE_CODE VARCHAR2(10),
	STOCK_TYPE VARCHAR2(20),
	CURRENCY VARCHAR2(10),
	EXCHANGE_NAME VARCHAR2(50)
);

CREATE TABLE IF NOT EXISTS INDICES_DESCRIPTION (
	TICKER VARCHAR2(30) PRIMARY KEY,
	DESCRIPTION VARCHAR2(200)
);

-- ntp.util.BatchMonitor's runs: BATCH_INSERT and BATCH_UPDATE of db.properties name these
-- procedures with their parameter lists.
CREATE TABLE IF NOT EXISTS BATCH_MONITOR (
	PROCESS_ID VARCHAR2(100) PRIMARY KEY,
	PROCESS_NAME VARCHAR2(100),
	PROCESS_DATE VARCHAR2(10),
	START_TIME VARCHAR2(8),
	END_TIME VARCHAR2(8),
	STATUS VARCHAR2(10),
	RECORDS_COUNT NUMBER(10),
	FAILURE_REASON VARCHAR2(254),
	COMMENTS VARCHAR2(254)
);

DELIMITER //
CREATE OR REPLACE PROCEDURE INSERT_BATCH_MONITOR(p_id VARCHAR2, p_name VARCHAR2, p_date VARCHAR2,
		p_start VARCHAR2, p_end VARCHAR2, p_status VARCHAR2, p_count NUMBER, p_reason VARCHAR2,
		p_comment VARCHAR2) AS
BEGIN
	INSERT INTO BATCH_MONITOR VALUES (p_id, p_name, p_date, p_start, p_end, p_status, p_count,
		p_reason, p_comment);
END;
//

CREATE OR REPLACE PROCEDURE UPDATE_BATCH_MONITOR(p_id VARCHAR2, p_end VARCHAR2, p_status VARCHAR2,
		p_count NUMBER, p_reason VARCHAR2, p_comment VARCHAR2) AS
BEGIN
	UPDATE BATCH_MONITOR SET END_TIME = p_end, STATUS = p_status, RECORDS_COUNT = p_count,
		FAILURE_REASON = p_reason, COMMENTS = p_comment WHERE PROCESS_ID = p_id;
END;
//
DELIMITER ;

-- Corporate actions; ntp.level2.helper.Level2CorpActionDataManager reads today's exchange changes
-- (effective_date as mm/dd/yyyy).
CREATE TABLE IF NOT EXISTS mergent_corporate_data (
	PRIMARY_TICKER VARCHAR2(20),
	EXCHANGE_CODE VARCHAR2(10),
	NEXT_EXCHANGE VARCHAR2(10),
	DESCRIPTION VARCHAR2(100),
	EFFECTIVE_DATE VARCHAR2(20)
);

-- The exchange of each ticker, written by DATA_FEEDS_PKG.INSERT_EXCHANGE: TYPE E (equity), I
-- (index) or M (mutual fund).
CREATE TABLE IF NOT EXISTS TICKER_EXCHANGE (
	TICKER VARCHAR2(30) PRIMARY KEY,
	EXCHANGE VARCHAR2(50),
	TYPE VARCHAR2(1)
);
