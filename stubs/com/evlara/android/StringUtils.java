package com.evlara.android;

/**
 * Stand-in for the evlara ad SDK's string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
