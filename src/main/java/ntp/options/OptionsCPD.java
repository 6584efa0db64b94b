/*
 * Entry point that starts the options process in order. Interest rates are set from the data feed
 * controller's treasury map, then volatilities are cached and the exchange map is filled. Next the
 * snap and subscription manager singletons are created, and last the master option subscriptions
 * start, after which startup is logged.
 */
package ntp.options;

import java.util.ArrayList;
import java.util.HashMap;

import ntp.bean.BillDataBean;
import ntp.logger.NTPLogger;
import ntp.options.subs.MasterOptionSubscriptions;
import ntp.util.ExchangeMapPopulator;
import ntp.options.util.OptionsUtility;
import ntp.options.util.OptionsVolatilityDataParser;
import ntp.streetsoft.controller.StreetSoftwareDataFeedController;

public class OptionsCPD {

	public static void main(String args[]) {

		StreetSoftwareDataFeedController controller = StreetSoftwareDataFeedController.getInstance();
		HashMap<String, ArrayList<BillDataBean>> streetSoftTreasuryMap = controller.getStreetSoftDataMap();
		OptionsUtility util = OptionsUtility.getInstance();
		util.updateInterestRates(streetSoftTreasuryMap);

		OptionsVolatilityDataParser parser = OptionsVolatilityDataParser.getInstance();
		parser.cacheVolatilitiesData();

		ExchangeMapPopulator map = ExchangeMapPopulator.getInstance();
		map.populateExchangeMap();

		OptionsSnapManager.getInstance();
		OptionsSubscriptionManager.getInstance();

		new MasterOptionSubscriptions();

		NTPLogger.info(" Option CPD initiation Done");
	}
}
