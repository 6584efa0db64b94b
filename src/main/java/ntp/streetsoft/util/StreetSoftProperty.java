/*
 * A lazily created singleton that reads /streetsoft.properties once and answers every key lookup
 * from that one table.
 */
package ntp.streetsoft.util;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Loads /streetsoft.properties from the classpath once; getProperty gives null for a missing key.
 */
public class StreetSoftProperty
{
    private static StreetSoftProperty instance = null;
    private Properties prop = new Properties();

    private StreetSoftProperty() {
        // A missing resource makes load throw; the catch only prints it, so prop stays empty and
        // each lookup gives null.
        try(InputStream in = getClass().getResourceAsStream("/streetsoft.properties")){
            prop.load(in);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(new Timestamp(System.currentTimeMillis()) + " Unable to load streetsoft.properties");
        }
    }

    /**
     * Synchronized so two first callers cannot each build and load their own instance.
     */
    public static synchronized StreetSoftProperty getInstance() {
        if ( instance == null ) {
            instance = new StreetSoftProperty();
        }
        return instance;
    }

    public String getProperty(String key) {
        return prop.getProperty(key);
    }
}
