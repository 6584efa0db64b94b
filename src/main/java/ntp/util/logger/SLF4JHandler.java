/*
 * Routes logging calls to an SLF4J Logger after log4j has been configured from the properties that
 * LogManager loaded. The static block runs once, when the class is first initialized, so
 * configuration happens before any instance or logger is created. Each method maps to the SLF4J
 * call of the same level, and warning goes to warn.
 */
package ntp.util.logger;

import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLF4JHandler implements LogHandler {
    
    static {
        initialize();
    }
    
    private Logger logger;
    
    /**
     * Public, so it can be called again to reapply the same properties; the static block calls it
     * once.
     */
    public static void initialize() {
        LogManager.getInstance();
        Properties properties = LogManager.getProperties();
        PropertyConfigurator.configure(properties);
    }
    
    /**
     * loggerType is used as the SLF4J logger name, for example the package name that
     * LogManager.getLogger passes through.
     */
    public SLF4JHandler(String loggerType) {
        logger = LoggerFactory.getLogger(loggerType);
    }
    
    /**
     * The message uses SLF4J {} placeholders, which are filled in order from dataReferences.
     */
    public void logInfo(String infoMessage, Object... dataReferences) {
        logger.info(infoMessage, dataReferences);
    }
    
    public void logTrace(String comment, Object... dataReferences) {
        logger.trace(comment, dataReferences);
    }
    
    public void logError(String errorMessage, Object... dataReferences) {
        logger.error(errorMessage, dataReferences);
    }
    
    public void logWarning(String warningMessage, Object... dataReferences) {
        logger.warn(warningMessage, dataReferences);
    }
    
    public void logDebug(String debugMessage, Object... dataReferences) {
        logger.debug(debugMessage, dataReferences);
    }
    
    public void logTrace(String comment) {
        logger.trace(comment);
    }
    
    public void logDebug(String debugMessage) {
        logger.debug(debugMessage);
    }
    
    public void logInfo(String infoMessage) {
        logger.info(infoMessage);
    }
    
    public void logError(String errorMessage) {
        logger.error(errorMessage);
    }
    
    public void logWarning(String warningMessage) {
        logger.warn(warningMessage);
    }
    
}
