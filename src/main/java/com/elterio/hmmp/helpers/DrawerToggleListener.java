/*
 * Links a toolbar navigation icon to a DrawerLayout: the icon is an arrow drawable whose progress
 * follows the drawer's slide, and tapping it toggles each configured drawer edge. The constructor
 * installs the icon and click listener, but the slide callbacks only arrive once the caller
 * registers this object as the layout's drawer listener.
 */
package com.elterio.hmmp.helpers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class DrawerToggleListener implements DrawerLayout.DrawerListener {

    private DrawerLayout drawerLayout;
    private DrawerArrowDrawable toggle;
    private Toolbar toolbar;
    /**
     * Gravity edges toggled on each tap, in array order.
     */
    private int[] drawerGravities;

    public DrawerToggleListener(
            Context context,
            DrawerLayout drawerLayout,
            Toolbar toolbar,
            @Nullable int[] drawerGravities) {
        setup(context, drawerLayout, toolbar, drawerGravities);
    }

    /**
     * Each edge is toggled on its own, so with drawers on both sides one tap can open one drawer
     * and close the other.
     */
    private void toggleDrawers() {
        for (int i : drawerGravities)
            toggleDrawer(i);
    }

    private void toggleDrawer(int drawerGravity) {
        try {
            boolean open = drawerLayout.isDrawerOpen(drawerGravity);
            if (open)
                drawerLayout.closeDrawer(drawerGravity);
            else
                drawerLayout.openDrawer(drawerGravity);
        } catch (IllegalArgumentException noDrawer) {
            // No drawer at this edge (DrawerLayout has none at the top or bottom): nothing to do.
        }
    }

    private void setup(Context context, DrawerLayout drawerLayout, final Toolbar toolbar,
                       int[] drawerGravities) {
        this.drawerLayout = drawerLayout;
        this.toggle = new DrawerArrowDrawable(context);

        this.toolbar = toolbar;
        // Null means try all four edges; edges with no drawer are skipped by the catch in
        // toggleDrawer.
        if (drawerGravities == null)
            this.drawerGravities = new int[]{Gravity.LEFT, Gravity.TOP,
                    Gravity.RIGHT, Gravity.BOTTOM};
        else
            this.drawerGravities = drawerGravities;

        toolbar.setNavigationIcon(toggle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawers();
            }
        });
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // slideOffset runs from 0 when closed to 1 when open, morphing the icon between the three
        // bars and the arrow.
        toggle.setProgress(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Sets the end states exactly: 1 draws the full arrow, and 0 below draws the full bars.
        toggle.setProgress(1);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        toggle.setProgress(0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
