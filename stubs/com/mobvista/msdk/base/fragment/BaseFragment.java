package com.mobvista.msdk.base.fragment;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the Mobvista SDK's base fragment, the type of the ad wall.
 */
public class BaseFragment extends Fragment {

    /** Whether the wall is busy and takes key events itself; the stand-in wall never is. */
    public static boolean isKeyEventConsumed() {
        return false;
    }
}
