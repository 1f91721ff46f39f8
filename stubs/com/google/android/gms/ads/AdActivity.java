package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdActivity, the full-screen host of an interstitial: a plain
 * placeholder that says it is an ad. A tap or Back closes it, and the shown InterstitialAd then
 * reports onAdClosed to its listener.
 */
public class AdActivity extends Activity {

    static final String EXTRA_AD_UNIT_ID = "ad_unit_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        // The real AdActivity draws the ad the SDK loaded; this stub only shows text naming the ad
        // unit id.
        text.setText("Advertisement\n" + getIntent().getStringExtra(EXTRA_AD_UNIT_ID)
                + "\n\n(stand-in interstitial; tap to close)");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && InterstitialAd.showing != null) {
            InterstitialAd ad = InterstitialAd.showing;
            InterstitialAd.showing = null;
            ad.onClosed();
        }
    }
}
