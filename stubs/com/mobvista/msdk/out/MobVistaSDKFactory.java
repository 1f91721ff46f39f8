package com.mobvista.msdk.out;

import com.mobvista.msdk.config.system.SdkConfig;

/**
 * Stand-in for the Mobvista SDK's factory: hands out the one SDK object.
 */
public class MobVistaSDKFactory {

    private static final SdkConfig SDK = new SdkConfig();

    public static SdkConfig getMobVistaSDK() {
        return SDK;
    }
}
