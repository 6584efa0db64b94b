/*
 * Loads /db.properties from the classpath once into a static Properties object and answers lookups
 * from it; getProperty returns null until getInstance has succeeded.
 */
package ntp.util;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Properties;

public class DBProperty
{
    private static Properties prop = null;
    private static volatile DBProperty instance = null;

    private DBProperty() throws Exception{
        init();
    }

    public static DBProperty getInstance() throws Exception{
        if ( instance == null ) {
            instance = new DBProperty();
        }
        return instance;
    }

    public String getProperty(String key) {
        return instance == null ? null : prop.getProperty(key);
    }

    private void init() throws Exception{
        prop = new Properties();
        // A missing resource gives a null stream, which Properties.load rejects. The error is
        // printed and rethrown, so the constructor fails and instance stays null.
        try(InputStream in = getClass().getResourceAsStream("/db.properties")){
            prop.load(in);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(new Timestamp(System.currentTimeMillis()) + " Unable to load db.properties");
            throw e;
        }
    }
}
