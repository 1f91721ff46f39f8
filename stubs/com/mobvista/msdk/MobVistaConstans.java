package com.mobvista.msdk;

/**
 * Stand-in for the Mobvista SDK's constants.
 */
public class MobVistaConstans {

    /** Whether the ad wall may show over the lock screen. */
    public static boolean APPWALL_IS_SHOW_WHEN_SCREEN_LOCK = false;
}
