-- DATA_FEEDS_PKG: a database holding the package's procedures, over tables of database ntp.
-- Loadable again and again.
SET sql_mode=ORACLE;

-- ntp.fundamentalData.FundamentalDataPopulator: an index's fundamentals and its description; a
-- later run replaces the ticker's row.
DELIMITER //
CREATE OR REPLACE PROCEDURE INSERT_INDICES_FUND_DATA(p_ticker VARCHAR2, p_sedol VARCHAR2,
		p_cusip VARCHAR2, p_exchange_code VARCHAR2, p_stock_type VARCHAR2, p_currency VARCHAR2,
		p_exchange_name VARCHAR2) AS
BEGIN
	REPLACE INTO ntp.INDICES_FUND_DATA VALUES (p_ticker, p_sedol, p_cusip, p_exchange_code,
		p_stock_type, p_currency, p_exchange_name);
END;
//

CREATE OR REPLACE PROCEDURE INSERT_INDICES_DESCRIPTION(p_ticker VARCHAR2, p_description VARCHAR2) AS
BEGIN
	REPLACE INTO ntp.INDICES_DESCRIPTION VALUES (p_ticker, p_description);
END;
//
DELIMITER ;
