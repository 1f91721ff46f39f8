package com.evlara.android.mediation;

import java.util.Map;

/**
 * Stand-in for the evlara ad SDK's mediation entry: one ad provider (its platform name) and the
 * parameters handed to it. NativeAd reads "d" (an ad body already delivered), "b" (the request URL)
 * and "a" (the placement id).
 */
public class ProviderInfo {

    private final String platform;
    private final Map params;

    public ProviderInfo(String platform, Map params) {
        this.platform = platform;
        this.params = params;
    }

    public String getPlatform() {
        return platform;
    }

    public Map getParams() {
        return params;
    }
}
