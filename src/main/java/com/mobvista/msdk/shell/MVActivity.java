/*
 * Shows an app wall screen. The activity reads its launch intent and builds a parameter map for
 * WallService.getFragment and an argument bundle of styling extras, then adds the returned
 * fragment to a full-screen FrameLayout. All setup runs from onCreate through initWall, which
 * itself makes the framework's onCreate call. Each early exit (plugins not loaded, no fragment, an
 * exception) ends in finish(). The unit id read in onCreate is kept in a field so onDestroy can
 * broadcast a close action that names it.
 */
package com.mobvista.msdk.shell;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.appwall.systembar.StatusBarTinter;
import com.mobvista.msdk.appwall.service.WallService;
import com.mobvista.msdk.base.cache.image.ImageCacheHelper;
import com.mobvista.msdk.base.fragment.BaseFragment;
import com.mobvista.msdk.base.utils.MLog;
import com.mobvista.msdk.config.system.SdkConfig;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.HashMap;
import java.util.Map;

public class MVActivity extends FragmentActivity {

    private FrameLayout contentLayout;
    public boolean mIsReport = false;
    /**
     * Built fresh in each initWall call with the keys type, msg and unit_id; msg stays null when
     * the intent lacks it.
     */
    Map<String, Object> params;
    private String unitId;

    /**
     * Stays null until WallService supplies a fragment, and the argument bundle is set on it
     * before it is added.
     */
    BaseFragment wallFragment;
    private SdkConfig sdkConfig;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        try {
            // The wall fragment may swallow key events while it is busy
            if (BaseFragment.isKeyEventConsumed()) {
                return true;
            }
            return super.dispatchKeyEvent(keyEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the dispatch above throws, and the event is then reported as not
        // handled.
        return false;
    }

    /**
     * Does all of the activity's creation work, including the super.onCreate call that the
     * framework requires. The unitId argument ends up in params under unit_id.
     */
    public void initWall(Bundle savedInstanceState, String unitId) {
        // The type defaults to "wall" unless the intent supplies one; a "type" extra that is
        // present but not a string reads as null and is kept as null.
        String type = WALL_TYPE;
        if (getIntent().hasExtra("type"))
            type = getIntent().getStringExtra("type");
        String msg = null;
        if (getIntent().hasExtra("msg")) {
            msg = getIntent().getStringExtra("msg");
        }
        params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("msg", msg);
        params.put("unit_id", unitId);
        try {
            // The framework's onCreate is called here rather than in onCreate. If restoring saved
            // fragments throws Fragment.InstantiationException, finish() is requested, but the
            // setup below still runs.
            super.onCreate(savedInstanceState);
        } catch (Fragment.InstantiationException e) {
            finish();
        }
        try {
            contentLayout = new FrameLayout(this);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The fixed id android.R.id.primary is the container that the fragment transaction at
            // the end targets.
            contentLayout.setId(android.R.id.primary);
            // requestWindowFeature has to come before setContentView, so the title is removed
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(contentLayout);
            // Below KitKat the layout is not fitted to system windows and no bars are tinted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentLayout.setFitsSystemWindows(true);
                contentLayout.setClipToPadding(true);
                Intent intent = getIntent();
                if (null != intent) {
                    statusBarTint = new StatusBarTinter(this);
                    if (intent.hasExtra("wall_status_color")) {
                        // The extra holds a colour resource id, not a colour, and getColor
                        // resolves it. An id with no such resource, 0 included, throws, and the
                        // catch below then finishes the activity.
                        int color = getResources().getColor(intent.getIntExtra("wall_status_color", 0));
                        statusBarTint.setStatusBarColor(color);
                        statusBarTint.applyStatusBarColor();
                    }
                    if (intent.hasExtra("wall_navigation_color")) {
                        int color = getResources().getColor(intent.getIntExtra("wall_navigation_color", 0));
                        statusBarTint.setNavigationBarColor(color);
                        statusBarTint.applyNavigationBarColor();
                    }

                }
            }
            sdkConfig = MobVistaSDKFactory.getMobVistaSDK();
            // When plugins are not fully loaded, the activity starts a load and closes itself, so
            // this launch shows nothing.
            if (sdkConfig.getStatus() != MobVistaSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
                MobVistaSDKFactory.getMobVistaSDK().loadPlugins(getApplication());
                finish();
                return;
            }
            // params decides which fragment WallService returns, and a null result closes the
            // activity before any bundle is built.
            wallFragment = WallService.getFragment(params);
            if (wallFragment == null) {
                finish();
                return;
            }
            // The rule for the numeric extras below: only values above 0 are forwarded, so 0 or a
            // negative value counts as not set. Colours are the exception: any colour but 0
            // (transparent) is forwarded, as an opaque ARGB int is negative.
            Bundle bundle = new Bundle();
            // Parcelable extras are copied without a check, so an extra that is present but null
            // is stored as null.
            if (getIntent().hasExtra("wall_title_background")) {
                bundle.putParcelable("wall_title_background", getIntent().getParcelableExtra("wall_title_background"));
            }

            if (getIntent().hasExtra("wall_title_logo")) {
                bundle.putParcelable("wall_title_logo", getIntent().getParcelableExtra("wall_title_logo"));
            }
            if (getIntent().hasExtra("wall_title_logo_id")) {
                // An extra stored under another type makes getIntExtra return the default 0, so it
                // is dropped like an unset value.
                int logo_id = getIntent().getIntExtra("wall_title_logo_id", 0);
                if (logo_id > 0) {
                    bundle.putInt("wall_title_logo_id", logo_id);
                }
            }
            if (getIntent().hasExtra("wall_title_background_id")) {
                int background_id = getIntent().getIntExtra("wall_title_background_id", 0);
                if (background_id > 0) {
                    bundle.putInt("wall_title_background_id", background_id);
                }
            }
            if (getIntent().hasExtra("wall_main_background_id")) {
                int background_id = getIntent().getIntExtra("wall_main_background_id", 0);
                if (background_id > 0) {
                    bundle.putInt("wall_main_background_id", background_id);
                }
            }

            if (getIntent().hasExtra("wall_tab_background_id")) {
                int background_id = getIntent().getIntExtra("wall_tab_background_id", 0);
                if (background_id > 0) {
                    bundle.putInt("wall_tab_background_id", background_id);
                }
            }
            if (getIntent().hasExtra("wall_tab_line_background_id")) {
                int background_id = getIntent().getIntExtra("wall_tab_line_background_id", 0);
                if (background_id > 0) {
                    bundle.putInt("wall_tab_line_background_id", background_id);
                }
            }
            if (getIntent().hasExtra("wall_button_background_id")) {
                int background_id = getIntent().getIntExtra("wall_button_background_id", 0);
                if (background_id > 0) {
                    bundle.putInt("wall_button_background_id", background_id);
                }
            }
            if (getIntent().hasExtra("wall_load_id")) {
                int load_id = getIntent().getIntExtra("wall_load_id", 0);
                if (load_id > 0) {
                    bundle.putInt("wall_load_id", load_id);
                }
            }
            if (getIntent().hasExtra("wall_title_background_color")) {
                int title_background = getIntent().getIntExtra("wall_title_background_color", 0);
                // Example: opaque red 0xFFFF0000 is -65536 as an int, which a > 0 test would drop
                // but this != 0 test forwards.
                if (title_background != 0) {
                    bundle.putInt("wall_title_background_color", title_background);
                }
            }
            if (getIntent().hasExtra("wall_facebook_placement_id")) {
                String placement_id = getIntent().getStringExtra("wall_facebook_placement_id");
                // String extras are forwarded only when they are neither null nor empty.
                if (!TextUtils.isEmpty(placement_id)) {
                    bundle.putString("wall_facebook_placement_id", placement_id);
                }
            }
            if (getIntent().hasExtra("wall_current_tab_id")) {
                int current_tab_id = getIntent().getIntExtra("wall_current_tab_id", 0);
                if (current_tab_id > 0) {
                    bundle.putInt("wall_current_tab_id", current_tab_id);
                }
            }
            if (getIntent().hasExtra("wall_title_logo_text")) {
                String logo_text = getIntent().getStringExtra("wall_title_logo_text");
                if (!TextUtils.isEmpty(logo_text)) {
                    bundle.putCharSequence("wall_title_logo_text", logo_text);
                }
            }
            if (getIntent().hasExtra("wall_title_logo_text_color")) {
                int logo_text_color = getIntent().getIntExtra("wall_title_logo_text_color", 0);
                if (logo_text_color != 0) {
                    bundle.putInt("wall_title_logo_text_color", logo_text_color);
                }
            }
            if (getIntent().hasExtra("wall_title_logo_text_size")) {
                int logo_text_size = getIntent().getIntExtra("wall_title_logo_text_size", 0);
                if (logo_text_size > 0) {
                    bundle.putInt("wall_title_logo_text_size", logo_text_size);
                }
            }
            if (getIntent().hasExtra("wall_title_logo_text_typeface")) {
                int logo_text_type = getIntent().getIntExtra("wall_title_logo_text_typeface", 0);
                if (logo_text_type > 0) {
                    bundle.putInt("wall_title_logo_text_typeface", logo_text_type);
                }
            }
            if (getIntent().hasExtra("cancel_admob_audo_download_image")) {
                // The boolean is copied as read, so an explicit false is forwarded too, unlike the
                // numeric extras.
                boolean cancel_admob_autodownload_image = getIntent().getBooleanExtra("cancel_admob_audo_download_image", false);
                bundle.putBoolean("cancel_admob_audo_download_image", cancel_admob_autodownload_image);
            }
            // setArguments must come before the fragment is added, because the support library
            // throws when arguments are set on a fragment that is already active.
            wallFragment.setArguments(bundle);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(android.R.id.primary, wallFragment);
            // commit is asynchronous, so the fragment is attached only when the manager runs its
            // pending transactions.
            ft.commit();
        } catch (Exception e) {
            // A failed setup closes the activity rather than leave it open with an empty layout.
            Log.e("MVActivity", "", e);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With the constant set, the window can appear over the lock screen and dismiss a
        // non-secure keyguard.
        if (MobVistaConstans.APPWALL_IS_SHOW_WHEN_SCREEN_LOCK) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // Kept in a field because onDestroy builds the close broadcast from it; it is null when
        // the extra is missing.
        unitId = getIntent().getStringExtra("unit_id");
        initWall(savedInstanceState, unitId);
    }

    @Override
    protected void onDestroy() {
        try {
            // Clearing the cache and sending the broadcast share one try, so an exception from the
            // cache skips the broadcast, while super.onDestroy below still runs either way.
            ImageCacheHelper.getInstance(MVActivity.this).clearCache();
            Intent intent = new Intent();
            // The action joins the SDK context's package name, the unit id and "close" with
            // underscores. For package p and unit 123 it reads p_123_close, and a null unit id
            // gives p_null_close.
            intent.setAction(com.mobvista.msdk.base.context.SdkContext.getInstance().getPackageName()
                    + "_" + unitId + "_close");

            sendBroadcast(intent);
        } catch (Exception e) {
            MLog.d("M_SDK", "AppWall imageCache clear fail");
        }
        super.onDestroy();
    }

    public static Object extra = null;

    private static final String WALL_TYPE = "wall";

    /**
     * Created only on KitKat and later when the intent is non-null; otherwise it stays null.
     */
    StatusBarTinter statusBarTint;

}
