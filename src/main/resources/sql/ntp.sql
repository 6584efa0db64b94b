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

-- Corporate actions; ntp.level2.helper.Level2CorpActionDataManager reads today's exchange changes
-- (effective_date as mm/dd/yyyy).
CREATE TABLE IF NOT EXISTS mergent_corporate_data (
	PRIMARY_TICKER VARCHAR2(20),
	EXCHANGE_CODE VARCHAR2(10),
	NEXT_EXCHANGE VARCHAR2(10),
	DESCRIPTION VARCHAR2(100),
	EFFECTIVE_DATE VARCHAR2(20)
);
