/*
 * Loads the tsqExchanges.properties classpath resource into a lazily built singleton and answers
 * lookups from it. Each property key is a composite exchange, and its value lists regional
 * exchanges. Parsing fills three maps together: key to the list of regional source IDs, key to a
 * map of character code to source ID, and source ID back to character code. Unknown keys return an
 * empty Vector or null rather than failing.
 */
package ntp.tsqdb.util;

import com.rentaro.util.Logger;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class TSQExchanges
{
    private HashMap exchangeMap = new HashMap();
    private HashMap srcIDForExchange = new HashMap();
    private HashMap exchangeForSrcID = new HashMap();
    private static TSQExchanges exchangeMapping = null;

    private TSQExchanges()
    {
        this.init();
    }


    /**
     * Synchronized so that concurrent first calls build and load only one instance.
     */
    public synchronized static final TSQExchanges getDefaultInstance()
    {
        if(exchangeMapping == null)
        {
            exchangeMapping = new TSQExchanges();
        }
        return exchangeMapping;
    }


    public void init()
    {
        populateExchanges();
    }


    public Vector getRegionalExchanges(String exchange)
    {
        if(exchangeMap.containsKey(exchange))
        {
            return (Vector)exchangeMap.get(exchange);
        }
        return new Vector();
    }


    public String getSuffixForSRCID(String srcID)
    {
        if (exchangeForSrcID.containsKey(srcID))
            return (String)exchangeForSrcID.get(srcID);
        
        return null;
    }


    private void populateExchanges()
    {
        // Any failure, such as a missing resource or a token with too few parts, is printed and
        // stops loading. Entries parsed before it stay in the maps.
        try
        {
            InputStream in =getClass().getResourceAsStream("/tsqExchanges.properties");
            Properties exch = new Properties();
            exch.load(in);
            Enumeration e = exch.keys();
            while(e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                exchangeMap.put(key,parseExchanges(key,(String)exch.get(key)));
            }

            System.out.println(exchangeMap+" \n"+srcIDForExchange);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    private Vector parseExchanges(String key,String parseStr)
    {
        Vector regionalExchanges = new Vector();
        HashMap srcMap = new HashMap();

        if(parseStr == null)
            return regionalExchanges;

        StringTokenizer t = new StringTokenizer(parseStr,",",false);
        while(t.hasMoreTokens())
        {
            String token = t.nextToken();
            // Each comma-separated token is read as dash-separated triples of an ignored code, a
            // character code and a source ID. For example, AAA-B-10 adds 10 to the list and maps B
            // to 10 and 10 to B.
            StringTokenizer aToken = new StringTokenizer(token,"-",false);
            while(aToken.hasMoreTokens())
            {
                aToken.nextToken(); // exchange code, not used
                String exchCharCode = aToken.nextToken();
                String exchSRCID = aToken.nextToken();
                regionalExchanges.addElement(exchSRCID);
                srcMap.put(exchCharCode,exchSRCID);
                srcIDForExchange.put(key,srcMap);
                // A source ID listed under several keys keeps the character code from whichever
                // key is parsed last.
                exchangeForSrcID.put(exchSRCID, exchCharCode);
            }
        }
        Logger.log("Regional exchanges for Composite exchg: "+key+" are: "+regionalExchanges);
        return regionalExchanges;
    }

}
