package com.evlara.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the evlara ad SDK's full-screen ad activity. It hosts the controller handed to
 * setController before it starts: on create it hands itself to the controller (setActivity),
 * onClose finishes it, and its destruction is handed on to the controller (onDestroy). Without a
 * controller it finishes at once.
 */
public class AdActivity extends Activity {

    private static AdController pendingController;
    private AdController controller;

    public static void setController(AdController adController) {
        pendingController = adController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = pendingController;
        pendingController = null;
        if (controller == null) {
            finish();
            return;
        }
        controller.setActivity(this);
    }

    public void onClose() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (controller != null)
            controller.onDestroy();
        controller = null;
        super.onDestroy();
    }
}
