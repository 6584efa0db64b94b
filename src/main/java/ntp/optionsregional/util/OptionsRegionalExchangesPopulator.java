package ntp.optionsregional.util;

import ntp.equityregional.util.EquityRegionalExchangesPopulator;

/**
 * The exchange codes of the options regional beans: those of the equity regional CPD.
 */
public class OptionsRegionalExchangesPopulator {

	public static EquityRegionalExchangesPopulator getDefaultInstance() {
		return EquityRegionalExchangesPopulator.getDefaultInstance();
	}
}
