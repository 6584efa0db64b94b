/*
 * Declares the logging contract: trace, debug, info, error and warning each come in a form that
 * takes format arguments and in a plain-message form, and SLF4JHandler implements them by
 * forwarding to SLF4J.
 */
package ntp.util.logger;

public interface LogHandler {
    public void logTrace(String comment, Object... data);

    public void logDebug(String debugMessage, Object... data);

    public void logInfo(String infoMessage, Object... data);

    public void logError(String errorMessage, Object... data);

    public void logWarning(String warningMessage, Object... data);

    public void logTrace(String comment);

    public void logDebug(String debugMessage);

    public void logInfo(String infoMessage);

    public void logError(String errorMessage);

    public void logWarning(String warningMessage);

}
