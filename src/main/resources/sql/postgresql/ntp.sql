-- PostgreSQL role: the corporate-action job's own connection (ntp.corp.util.DBManager over
-- corpdb.properties), whose queries use Oracle's one-argument TO_DATE over sysdate+N. Loadable
-- again and again. dual and to_date(date) stand in for Oracle's: sysdate is today's date, so
-- sysdate+N is the date N days on, and to_date of a date is that date.
SET client_min_messages = warning;

CREATE OR REPLACE VIEW dual AS SELECT CURRENT_DATE AS sysdate;

CREATE OR REPLACE FUNCTION to_date(d date) RETURNS date LANGUAGE sql IMMUTABLE AS 'SELECT d';

-- Mergent corporate actions; EFFECTIVE_DATE is MM/DD/YYYY text (or "Anticipated").
CREATE TABLE IF NOT EXISTS mergent_corporate_DATA (
	TICKER VARCHAR(20),
	NEXT_TICKER VARCHAR(20),
	PRIMARY_TICKER VARCHAR(20),
	EXCHANGE_CODE VARCHAR(10),
	NEXT_EXCHANGE VARCHAR(10),
	DESCRIPTION VARCHAR(100),
	EFFECTIVE_DATE VARCHAR(20)
);

-- Dually quoted OTCBB tickers; the job deletes those that changed.
CREATE TABLE IF NOT EXISTS otcbb_dually_quoted (
	TICKER VARCHAR(20)
);
