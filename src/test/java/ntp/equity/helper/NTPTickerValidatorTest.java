/*
 * Checks NTPTickerValidator's static and instance helpers on sample tickers. It covers pink-sheet
 * and OTC suffix rules, FINRA suffixes, conversions between the two Canadian formats, and the
 * character check.
 */
package ntp.equity.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NTPTickerValidatorTest {

	@Test
	void pinkSheetRulesDifferOnlyInTheOtcSuffixes() {
		assertTrue(NTPTickerValidator.isPinkSheet("ABC/BB"));
		assertTrue(NTPTickerValidator.isPinkSheet("ABC.PK"));
		// The TSQ database variant rejects /OB, which isOTCTicker accepts, while it accepts /QX.
		assertFalse(NTPTickerValidator.isTSQDBPinkSheet("ABC/OB"));
		assertTrue(NTPTickerValidator.isTSQDBPinkSheet("ABC/QX"));
		assertTrue(NTPTickerValidator.isOTCTicker("ABC/OB"));
		assertFalse(NTPTickerValidator.isOTCTicker("ABC/PK"));
		assertFalse(NTPTickerValidator.isPinkSheet("IBM"));
	}

	@Test
	void finraTickersInEitherCase() {
		// A lower-case d with digit 2 passes while /D3 fails, so the check covers more than the
		// letter.
		assertTrue(NTPTickerValidator.isFinraTicker("ABC/d2"));
		assertTrue(NTPTickerValidator.isFinraTicker("ABC/D"));
		assertFalse(NTPTickerValidator.isFinraTicker("ABC/D3"));
	}

	@Test
	void canadianFormatsConvertBothWays() {
		NTPTickerValidator v = new NTPTickerValidator();
		// ".CA/TO" becomes ".T" and ".CA/TV" becomes ".V", keeping a class part such as ".a". A
		// suffix like /N is dropped unless nothing precedes it.
		assertEquals("AGI.a.T", v.formatTicker("AGI.a.CA/TO", "Image", null));
		assertEquals("XYZ.V", v.formatTicker("XYZ.CA/TV", "Image", null));
		assertEquals("IBM", v.formatTicker("IBM/N", "Image", null));
		assertEquals("/N", v.formatTicker("/N", "Image", null));
		assertTrue(NTPTickerValidator.isCanadianStock("AGI.CA/TO"));
		assertTrue(v.isCanadianTicker("AGI.T"));
		assertTrue(v.isQuoteValid("AGI.V"));
		assertFalse(v.isQuoteValid("IBM"));
		assertEquals("ABC.CA/TO", NTPTickerValidator.getCanadianTickerFormat("ABC.T"));
		assertEquals("ABC.CA/TV", NTPTickerValidator.getCanadianTickerFormat("ABC.V"));
		assertEquals("ABC.T", NTPTickerValidator.getCanadianEQFormattedTicker("ABC.CA/TO"));
		// A ticker without a Canadian suffix comes back unchanged.
		assertEquals("ABC", NTPTickerValidator.getCanadianEQFormattedTicker("ABC"));
	}

	@Test
	void validationRejectsSpecialCharacters() {
		assertTrue(NTPTickerValidator.validationSucceeded("BRK.A/N-W"));
		// The empty string passes.
		assertTrue(NTPTickerValidator.validationSucceeded(""));
		// Dot, slash and hyphen are allowed; space, comma, underscore and question mark are not.
		assertFalse(NTPTickerValidator.validationSucceeded("AB C,D"));
		assertFalse(NTPTickerValidator.validationSucceeded("AB_C"));
		assertFalse(NTPTickerValidator.validationSucceeded("I:DJI?"));
	}
}
