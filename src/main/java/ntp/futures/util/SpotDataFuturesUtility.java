/*
 * Builds the map from each spot symbol to the contract tickers of its futures root and stores it
 * as FuturesUtility's all-future-symbol map. It walks the exchange list, finds each root's spot
 * symbol through the ".FT" lookup, and reads that root's chain from FuturesUtility. It then keeps
 * every ticker that is not the spot symbol itself. The chains come from the maps
 * FuturesTickersRetriever fills, so this needs to run after retrieval, because before that each
 * root's chain comes back as an empty list.
 */
package ntp.futures.util;

import com.vallatro.bean.StockOptionBean;
import com.vallatro.bean.StockProfileBean;
import com.rentaro.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SpotDataFuturesUtility {

    private static SpotDataFuturesUtility dataFuturesUtility = new SpotDataFuturesUtility();

    public static SpotDataFuturesUtility getInstance() {
        return dataFuturesUtility;
    }

    public void fillFutureSpotSymbolMap() {
        try {
            FuturesUtility futuresUtility = FuturesUtility.getInstance();
            // The map is built fresh and swapped in only at the end, so an exception reaching the
            // catch leaves the previous map in place.
            HashMap<String, ArrayList<String>> allFutureSymbolMap = new HashMap<String, ArrayList<String>>();
            Vector<StockProfileBean> futurelist = futuresUtility.getFutureExchangeList();
            StockProfileBean spbean = null;
            String spotSymbol = "";
            Logger.log("Future List " + futurelist.size());

            if (futurelist != null) {

                for (int i = 0; i < futurelist.size(); i++) {

                    spbean = futurelist.elementAt(i);
                    Logger.log("Stock Profile Bean " + spbean.getExchange());
                    spotSymbol = futuresUtility.getFutureSpotSymbol(spbean.getUnderlyingStockTicker() + ".FT");
                    Logger.log("Stock Profile Bean Spot " + spotSymbol);
                    Logger.log("Stock Profile Bean Ticker " + spbean.getUnderlyingStockTicker());

                    // Roots whose spot field was "UNKNOWN" have no lookup entry and are skipped
                    // here.
                    if (spotSymbol == null) {
                        Logger.log("Spot symbol is null");
                        continue;
                    }
                    Logger.log("FutureinitializerHelper loading spot symbol=" + spotSymbol + " base symbol="
                            + spbean.getUnderlyingStockTicker());

                    ArrayList<StockOptionBean> futureChainList = futuresUtility.getFutureChainByBaseSymbol(spbean
                            .getUnderlyingStockTicker());
                    
                    Logger.log("size :"+(futureChainList == null ? null : futureChainList.size()));

                    // The chain is null only for a blank root, because an unknown root yields an
                    // empty list, so its spot symbol still gets an entry.
                    if (futureChainList != null) {
                        ArrayList<String> allSymbolForSpot = new ArrayList<String>();
                        for (int j = 0; j < futureChainList.size(); j++) {
                            StockOptionBean bean = null;
                            bean = futureChainList.get(j);

                            // The comparison ignores case, so a contract spelled like the spot
                            // symbol in any case is left out.
                            if (!(bean.getTicker().equalsIgnoreCase(spotSymbol))) {
                                allSymbolForSpot.add(bean.getTicker());
                            }
                        }
                        // When two roots share a spot symbol, the later root's list replaces the
                        // earlier one.
                        allFutureSymbolMap.put(spotSymbol, allSymbolForSpot);
                    }
                }
                Logger.log("allFutureSymbolMap:" + allFutureSymbolMap);
            }

            futuresUtility.setFutureSymbolMap(allFutureSymbolMap);

        } catch (Exception e) {
            Logger.log("Exception filling spot symbol map" + e.getMessage());
            e.printStackTrace();
        }
    }

}
