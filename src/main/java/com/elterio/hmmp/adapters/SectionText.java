/*
 * Makes fast-scroller bubble text from a name and returns an empty string for a null or empty
 * name.
 */
package com.elterio.hmmp.adapters;

import java.util.Locale;

/**
 * The fast scroller's bubble text for a row: the first letter of its name, upper-cased.
 */
class SectionText {

    static String of(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        // Takes one UTF-16 unit, so "rock" gives "R".
        return name.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
