/*
 * Stand-in for the host's message log: writes catalog messages to standard error.
 */
package com.ibm.jac.utils;

import com.ibm.log.Level;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JL {
    public static void message(Level level, String className, String methodName, String key,
            String bundle, Object[] params) {
        System.err.println(level + " " + className + " " + key + " "
                + format(key, bundle, null, params));
    }

    /**
     * The bundle's text for key, or defaultText when there is none, formatted with params
     * when there are any.
     */
    public static String format(String key, String bundle, String defaultText, Object[] params) {
        String text = defaultText;
        if (key != null && bundle != null) {
            try {
                text = ResourceBundle.getBundle(bundle).getString(key);
            } catch (MissingResourceException e) {
                // the default text stands
            }
        }
        if (text == null) {
            return key;
        }
        return params == null ? text : MessageFormat.format(text, params);
    }
}
