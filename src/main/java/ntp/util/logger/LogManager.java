/*
 * Eagerly creates a single LogManager whose constructor loads /log4j12.properties from the
 * classpath root into a shared Properties object, which getProperties exposes so SLF4JHandler can
 * configure log4j. getLogger builds a new SLF4JHandler on every call and caches nothing.
 */
package ntp.util.logger;

import java.io.InputStream;
import java.util.Properties;

public class LogManager {
    private static LogManager instance = new LogManager();
    /**
     * This field has no initializer, so the Properties object assigned by the constructor while
     * instance is being built survives class initialization; an initializer here would run
     * afterwards and replace the loaded properties.
     */
    private static Properties prop;
    
    private LogManager() {
        prop = new Properties();
        init();
    }
    
    public static LogManager getInstance() {
        return instance;
    }
    
    public static LogHandler getLogger(String packageName) {
        return new SLF4JHandler(packageName);
    }
    
    public static Properties getProperties() {
        return prop;
    }
    
    /**
     * If the resource is absent the stream is null and prop.load throws NullPointerException; the
     * catch prints it and leaves prop empty, so class loading does not fail.
     */
    private void init() {
        try (InputStream in = getClass().getResourceAsStream("/log4j12.properties")) {
            System.out.println("Going to load LOG properties");
            prop.load(in);
            System.out.println("LOG properties loaded - " + prop);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to load property  " + e);
        }
        
    }
}
