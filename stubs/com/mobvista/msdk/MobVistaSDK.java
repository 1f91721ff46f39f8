package com.mobvista.msdk;

/**
 * Stand-in for the Mobvista SDK's entry class; only its plugin load status is used.
 */
public class MobVistaSDK {

    /** The stand-in has no plugins to load, so it is always COMPLETED. */
    public enum PLUGIN_LOAD_STATUS {
        COMPLETED
    }
}
