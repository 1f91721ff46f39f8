/*
 * Inflates an item view for a RecyclerView and converts its layout params to the type the list's
 * layout manager expects.
 */
package com.elterio.hmmp.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerViewInflater {

    public static View inflateWithLayoutParams(LayoutInflater inflater, int id,
                                               RecyclerView recyclerView) {
        // attachToRoot is false because the RecyclerView adds the view itself; passing the parent
        // still lets the XML layout params be read.
        View view = inflater.inflate(id, recyclerView, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Needs a layout manager already set on the RecyclerView.
        view.setLayoutParams(recyclerView.getLayoutManager().generateLayoutParams(lp));
        return view;
    }

}
