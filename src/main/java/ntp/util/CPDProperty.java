/*
 * A lazily created singleton holding /cpd.properties, loaded once on the first getInstance call
 * and read from for the life of the process.
 */
package ntp.util;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Loads /cpd.properties from the classpath once; getProperty gives null for a missing key.
 */
public class CPDProperty
{
    private static CPDProperty instance = null;
    private Properties prop = new Properties();

    private CPDProperty() {
        // An absent or unreadable file is only printed, leaving the instance with an empty table
        // instead of failing.
        try(InputStream in = getClass().getResourceAsStream("/cpd.properties")){
            prop.load(in);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(new Timestamp(System.currentTimeMillis()) + " Unable to load cpd.properties");
        }
    }

    public static synchronized CPDProperty getInstance() {
        if ( instance == null ) {
            instance = new CPDProperty();
        }
        return instance;
    }

    public String getProperty(String key) {
        return prop.getProperty(key);
    }
}
