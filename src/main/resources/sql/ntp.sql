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
