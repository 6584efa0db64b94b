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
