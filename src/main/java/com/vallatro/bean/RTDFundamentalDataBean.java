/*
 * Keeps fundamental data as string pairs in a serializable map; setFundamentalDataMap swaps in a
 * whole map, replacing any pairs added before.
 */
package com.vallatro.bean;

import java.io.Serializable;
import java.util.HashMap;

public class RTDFundamentalDataBean implements Serializable {

  private static final long serialVersionUID = 1L;
  
  private HashMap<String, String> fundamentalDataMap = new HashMap<String, String>();
  
  public void add(String key, String value) {
    // A null value is stored as "N/A", so add itself never puts null.
    if(value==null) value="N/A";
    fundamentalDataMap.put(key, value);
  }
  
  public String get(String key) {
    return fundamentalDataMap.get(key);
  }

  public void setFundamentalDataMap(HashMap<String, String> fundamentalDataMap) {
    this.fundamentalDataMap = fundamentalDataMap;
  }

}
