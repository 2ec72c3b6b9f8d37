/*
 * String checks that treat null as empty.
 */
package com.normerix.app.util;

public class StringUtil {

    /**
     * True for a string with at least one character other than spaces.
     */
    public static boolean isNotEmpty(String s) {
        // trim() also strips tabs and newlines, so "\t\n" counts as empty while " a " does not.
        return s != null && s.trim().length() > 0;
    }
}
