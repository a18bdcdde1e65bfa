package moca.service.cis.context;

/**
 * <p>Title: ContextPlainParsingException</p>
 * <p>Description: This class represent an exception thrown by methods that convert plain XML text into a
 * ContextInformation object.
 * @see ContextInformation
 */
public class ContextPlainParsingException extends Throwable {
    private String contextName;

    /**
     * Constructor
     * @param contextName The name of the context record
     * @param message The error message
     */
    public ContextPlainParsingException(String contextName, String message) {
        // This extends Throwable rather than Exception, so catch (Exception) does not catch it.
        // Callers must catch or declare it by name.
        super(message);
        this.contextName = contextName;
    }

    public String toString() {
        return getMessage();
    }

    /**
     * super.getMessage() returns the raw constructor message, which is prefixed here with the
     * context name.
     */
    public String getMessage() {
        return "Exception when parsing " + this.contextName + ": " + super.getMessage();
    }
}
