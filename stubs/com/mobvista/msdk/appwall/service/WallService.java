package com.mobvista.msdk.appwall.service;

import com.mobvista.msdk.appwall.WallFragment;
import com.mobvista.msdk.base.fragment.BaseFragment;

import java.util.Map;

/**
 * Stand-in for the Mobvista SDK's ad wall service: hands out a placeholder wall.
 */
public class WallService {

    /** A placeholder wall for params "type" and "unit_id" (both Strings). */
    public static BaseFragment getFragment(Map<String, Object> params) {
        return WallFragment.newInstance((String) params.get("type"), (String) params.get("unit_id"));
    }
}
