package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.text.MessageFormat;

/**
 * An error of a collector, carrying the catalog key, bundle, default text and parameters of the
 * ERROR_LOG message that it becomes.
 */
public class CollectorException extends Exception {
    private static final long serialVersionUID = 1L;
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    private String key;
    private String bundle;
    private String defaultText;
    private Object[] params;

    public CollectorException(String text) {
        // Key and bundle are null, so the ERROR_LOG row carries a null key beside this text.
        this(null, null, text, null);
    }

    /**
     * A message of the common catalog.
     */
    public CollectorException(String key, String defaultText, String[] params) {
        this(key, COMMON_MESSAGE_CATALOG, defaultText, params);
    }

    public CollectorException(String key, String defaultText, String[] params, Throwable cause) {
        this(key, defaultText, params);
        initCause(cause);
    }

    public CollectorException(String key, String bundle, String defaultText, Object[] params) {
        // Only with params is defaultText run through MessageFormat. Then quotes and braces in it
        // are special, and "{0} missing" with {"FILES"} gives "FILES missing". Without params the
        // text is used as is.
        super(params == null ? defaultText : MessageFormat.format(defaultText, params));
        this.key = key;
        this.bundle = bundle;
        this.defaultText = defaultText;
        this.params = params;
    }

    /**
     * The ERROR_LOG messages that the collector returns for this error.
     */
    public Message[] getErrorMessages(CollectorV2 collector) {
        return new Message[] { collector.errorMessage(key, bundle, defaultText, params) };
    }

    /**
     * The ERROR_LOG messages for an exception that carries no catalog message of its own.
     */
    public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
        // e.toString() gives the exception class and message as plain text. It has no params, so
        // braces in it are not formatted.
        return new CollectorException(e.toString()).getErrorMessages(collector);
    }
}
