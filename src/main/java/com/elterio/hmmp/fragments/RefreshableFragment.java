/*
 * Base for fragments whose content can be re-fetched through reload.
 */
package com.elterio.hmmp.fragments;

import android.support.v4.app.Fragment;

public abstract class RefreshableFragment extends Fragment {
    public abstract void reload();
}
