-- The procedures the code calls as DATA_FEEDS_PKG.<PROC>, in the database DATA_FEEDS_PKG; they
-- work on the tables of the database ntp. Loadable again and again.

-- One ticker of the pink-sheet list: dually quoted on the OTCBB when bb_quoted is not 0, else
-- a unique pink symbol.
DELIMITER //
CREATE OR REPLACE PROCEDURE OTC_PINK(bb_quoted INT, symbol VARCHAR(30))
BEGIN
	IF bb_quoted <> 0 THEN
		INSERT INTO ntp.OTCBB_Dually_Quoted (TICKER) VALUES (symbol);
	ELSE
		INSERT INTO ntp.UNIQUE_PINK_SYMBOLS (SYMBOL) VALUES (symbol);
	END IF;
END//
DELIMITER ;

-- ntp.fundamentalData.FundamentalDataPopulator: an index's fundamentals and its description; a
-- later run replaces the ticker's row.
SET sql_mode=ORACLE;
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

-- ntp.equity.exchange.ExchangePopulator: the exchange of a ticker, type E (equity), I (index) or
-- M (mutual fund); a later run replaces the ticker's row.
DELIMITER //
CREATE OR REPLACE PROCEDURE INSERT_EXCHANGE(p_ticker VARCHAR2, p_exchange VARCHAR2, p_type VARCHAR2) AS
BEGIN
	REPLACE INTO ntp.TICKER_EXCHANGE VALUES (p_ticker, p_exchange, p_type);
END;
//
DELIMITER ;
