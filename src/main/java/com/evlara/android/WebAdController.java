/*
 * Shows a web-based ad in an AdWebContainer hosted by AdActivity, turning container and JavaScript
 * bridge events into AdListener2 calls. load builds the container, starts loading the URL or
 * content and arms a main-thread timeout; either load callback cancels it and reports
 * onLoadSuccess. show hands this controller to AdActivity through a static setter and starts that
 * activity. setActivity must come after load, since it attaches the container's view and reports
 * onShowSuccess only when the container exists. onDestroy reports onClose, tears down the web
 * view, cancels the timeout and clears the references.
 */
package com.evlara.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdController implements AdController
{

	private AdActivity activity;

	private AdWebContainer adWebContainer;
	private AdWebView webView;
	private JsCaller jsCaller;

	private String adUrl;
	private String adContent;
	private String adId;

	/**
	 * Receives all lifecycle events; it is cleared by onDestroy, so every call checks it for null.
	 */
	private AdListener2 listener;
	private long timeoutSeconds;

	/**
	 * Bound to the main looper, so the timeout runs on the UI thread whichever thread called load.
	 */
	private Handler mHandler;

	private int mApiType;

	public WebAdController(String url, String content, String id,
			long timeoutSeconds, AdListener2 listener, int apiType)
	{
		this.adUrl = url;
		this.adContent = content;
		this.adId = id;
		this.listener = listener;
		this.timeoutSeconds = timeoutSeconds;
		this.mHandler = new Handler(Looper.getMainLooper());
		this.mApiType = apiType;
	}

	// native features the web container is allowed to use
	private String[] nativeFeatures = { "calendar", "inlineVideo", "sms",
			"storePicture", "tel" };

	/**
	 * Messages from the page's script bridge; onClick runs the named JS function and opens the URL
	 * before reporting the click.
	 */
	private JsBridge.JsBridgeListener jsBridgeListener = new JsBridge.JsBridgeListener()
	{
		@Override
		public void onClick(String message)
		{
			WebAdController.this.handleJsCall(message);
			if (WebAdController.this.listener != null)
				WebAdController.this.listener.onClick();
		}

		@Override
		public void onClose(String message)
		{
			if (WebAdController.this.activity != null)
				WebAdController.this.activity.onClose();
		}

		@Override
		public void onLoaded(String message)
		{
			// Cancelling first stops a late timeout from reporting error 912 after a successful
			// load.
			WebAdController.this.mHandler
					.removeCallbacks(WebAdController.this.timeoutTask);
			WebAdController.this.handleLoadedMessage(message);
			if (WebAdController.this.listener != null)
				WebAdController.this.listener.onLoadSuccess();
		}
	};

	/**
	 * Posted by load with a delay of timeoutSeconds, so 5 seconds becomes 5000 ms. It fires only
	 * if no onLoaded callback removed it first.
	 */
	private Runnable timeoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (WebAdController.this.listener != null)
				WebAdController.this.listener.onError(912,
						"timeout error");
		}
	};

	/**
	 * Every native feature request is reported only as a click. Only onOpenBrowser also acts,
	 * starting a browser and ignoring a missing handler.
	 */
	private NativeFeatureListener nativeFeatureListener = new NativeFeatureListener()
	{
		@Override
		public void onStorePicture(String url)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onCallTel(String url)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onCreateCalendarEvent(String event)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onPlayVideo(String url)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onSendSms(String url)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onOpenBrowser(String url)
		{
			WebAdController.this.onClick();
			try
			{
				WebAdController.this.activity.startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e)
			{
			}
		}
	};

	private WebViewListener webViewListener = new WebViewListener()
	{

		@Override
		public void onLoaded(AdWebContainer container)
		{
			WebAdController.this.mHandler
					.removeCallbacks(WebAdController.this.timeoutTask);
			if (WebAdController.this.listener != null)
				WebAdController.this.listener.onLoadSuccess();

		}

		@Override
		public boolean onResize(AdWebContainer container, int width,
				int height, int offsetX, int offsetY)
		{
			return true;
		}

		@Override
		public void onExpand(AdWebContainer container)
		{

		}

		@Override
		public void onClose(AdWebContainer container)
		{

		}
	};

	/**
	 * Must run before loadContent and setActivity, which both use the container and the web view
	 * and JS caller taken from it.
	 */
	private void initAdView(Context context)
	{
		adWebContainer = new AdWebContainer(context, adUrl, adId,
				nativeFeatures, webViewListener, jsBridgeListener, mApiType);
		adWebContainer.setNativeFeatureListener(nativeFeatureListener);
		webView = (AdWebView) adWebContainer.getWebView();
		jsCaller = adWebContainer.getJsCaller();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		adWebContainer.setLayoutParams(params);

	}

	private void onClick()
	{
		if (this.listener != null)
		{
			this.listener.onClick();
		}
	}

	/**
	 * Expects JSON with a function name under "a" and a URL under "b". getString throws if either
	 * is missing, so then neither the function runs nor the URL opens, and the error is only
	 * printed. The function is called with an empty parameter map.
	 */
	private void handleJsCall(String message)
	{
		try
		{
			JSONObject json = new JSONObject(message);
			String functionName = json
					.getString("a");
			String url = json
					.getString("b");
			HashMap params = new HashMap();
			this.jsCaller.callFunction(functionName, 0, params);
			if (url != null)
				openUrl(url);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Like handleJsCall but only runs the named function, opening no URL.
	 */
	private void handleLoadedMessage(String message)
	{
		try
		{
			JSONObject json = new JSONObject(message);
			String functionName = json
					.getString("a");
			HashMap params = new HashMap();
			this.jsCaller.callFunction(functionName, 0, params);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for an empty URL or before an activity is attached; a missing browser is
	 * silently ignored.
	 */
	private void openUrl(String url)
	{
		if (!TextUtils.isEmpty(url) && this.activity != null)
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(url));
				this.activity.startActivity(intent);
			} catch (ActivityNotFoundException e)
			{
			}
	}

	/**
	 * Needs load to have run first: with no container or a null activity it only logs a warning
	 * and reports nothing. FILL_PARENT is the deprecated name for MATCH_PARENT.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setActivity(AdActivity activity)
	{
		this.activity = activity;
		if ((activity != null) && (adWebContainer != null))
		{
			View layout = adWebContainer.createView(activity);
			this.activity.setContentView(layout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			adWebContainer.notifyShown();
			if (this.listener != null)
				this.listener.onShowSuccess();
		} else
		{
			AdLogger.warn("error: cannot get activity or webview");
		}
	}

	@Override
	public void show(Context context)
	{
		try
		{
			// The controller is handed over through a static setter rather than the Intent. The
			// activity is started in a new task since context may not be an Activity.
			AdActivity.setController(this);
			Intent intent = new Intent(context,
					AdActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			AdLogger
					.error("cannot start AdActivity, did you declare %s in AndroidManifest.xml file?",
							AdActivity.class
									.getCanonicalName());
		} catch (Exception e)
		{
			AdLogger.error(e);
		}
	}

	/**
	 * Arms the timeout after starting the load, so a load that never reports back ends in error
	 * 912 after timeoutSeconds.
	 */
	@Override
	public void load(Context context)
	{
		initAdView(context);
		adWebContainer.loadContent(adUrl, adContent);
		mHandler.postDelayed(timeoutTask,
				TimeUnit.SECONDS.toMillis(timeoutSeconds));
	}

	@Override
	public void onDestroy()
	{

		if (this.listener != null)
			this.listener.onClose();

		// The web view is detached from its parent before being destroyed, so no layout still
		// holds it.
		if (webView != null)
		{
			ViewParent viewParent = webView.getParent();
			if (viewParent != null)
			{
				ViewGroup group = (ViewGroup) viewParent;
				group.removeView(webView);
			}
			webView.destroy();
		}
		// Cancelling here keeps a pending timeout from firing after teardown.
		mHandler.removeCallbacks(timeoutTask);

		activity = null;
		listener = null;
		this.webView = null;
		this.adWebContainer = null;
	}

}
