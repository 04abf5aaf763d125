/*
 * Stand-in for the host's collector API: an exception whose message is the bundle's text for
 * its key, formatted with its parameters.
 */
package com.ibm.jac;

import com.ibm.jac.utils.JL;

public class LocalizedException extends Exception {
    private static final long serialVersionUID = 1L;

    public LocalizedException(String key, String bundle, String defaultText) {
        this(key, bundle, defaultText, null);
    }

    public LocalizedException(String key, String bundle, String defaultText, Object[] params) {
        super(JL.format(key, bundle, defaultText, params));
    }
}
