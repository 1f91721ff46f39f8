package com.mobvista.msdk.appwall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobvista.msdk.base.fragment.BaseFragment;

import java.util.TreeSet;

/**
 * Stand-in for the Mobvista SDK's ad wall: a plain placeholder that shows the wall type and unit id
 * it was made for and the arguments its host handed it, one "key: value" line each.
 */
public class WallFragment extends BaseFragment {

    private String type;
    private String unitId;

    public static WallFragment newInstance(String type, String unitId) {
        WallFragment fragment = new WallFragment();
        fragment.type = type;
        fragment.unitId = unitId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder("Ad wall (placeholder)\ntype: ").append(type)
                .append("\nunit id: ").append(unitId);
        Bundle args = getArguments();
        if (args != null) {
            for (String key : new TreeSet<String>(args.keySet()))
                text.append('\n').append(key).append(": ").append(args.get(key));
        }
        TextView view = new TextView(inflater.getContext());
        view.setText(text);
        return view;
    }
}
