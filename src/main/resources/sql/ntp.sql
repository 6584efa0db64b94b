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
