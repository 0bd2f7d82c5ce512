package app.error;

import java.util.List;
import java.util.Set;

/**
 * Holder of labelled context values attached to an error message.
 */
public interface ErrorContext {

    /**
     * Both mutators return an ErrorContext, so calls can be chained.
     */
    ErrorContext addContextValue(String key, Object value);

    ErrorContext setContextValue(String key, Object value);

    List<Object> getContextValues(String key);

    Object getFirstContextValue(String key);

    Set<String> getContextLabels();

    /**
     * Combines basicMessage with the stored context values into one text.
     */
    String getFormattedExceptionMessage(String basicMessage);

    List<?> getContextEntries();
}
