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

	private AdListener2 listener;
	private long timeoutSeconds;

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

	private JsBridge.JsBridgeListener jsBridgeListener = new JsBridge.JsBridgeListener()
	{
		@Override
		public void onClick(String paramString)
		{
			WebAdController.this.handleJsCall(paramString);
			if (WebAdController.this.listener != null)
				WebAdController.this.listener.onClick();
		}

		@Override
		public void onClose(String paramString)
		{
			if (WebAdController.this.activity != null)
				WebAdController.this.activity.onClose();
		}

		@Override
		public void onLoaded(String paramString)
		{
			WebAdController.this.mHandler
					.removeCallbacks(WebAdController.this.timeoutTask);
			WebAdController.this.handleLoadedMessage(paramString);
			if (WebAdController.this.listener != null)
				WebAdController.this.listener.onLoadSuccess();
		}
	};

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

	private NativeFeatureListener nativeFeatureListener = new NativeFeatureListener()
	{
		@Override
		public void onStorePicture(String paramString)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onCallTel(String paramString)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onCreateCalendarEvent(String paramString)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onPlayVideo(String paramString)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onSendSms(String paramString)
		{
			WebAdController.this.onClick();
		}

		@Override
		public void onOpenBrowser(String paramString)
		{
			WebAdController.this.onClick();
			try
			{
				WebAdController.this.activity.startActivity(new Intent(
						"android.intent.action.VIEW", Uri.parse(paramString)));
			} catch (ActivityNotFoundException localActivityNotFoundException)
			{
			}
		}
	};

	private WebViewListener webViewListener = new WebViewListener()
	{

		@Override
		public void onLoaded(AdWebContainer paramMraidWebView)
		{
			WebAdController.this.mHandler
					.removeCallbacks(WebAdController.this.timeoutTask);
			if (WebAdController.this.listener != null)
				WebAdController.this.listener.onLoadSuccess();

		}

		@Override
		public boolean onResize(AdWebContainer paramMraidWebView, int paramInt1,
				int paramInt2, int paramInt3, int paramInt4)
		{
			return true;
		}

		@Override
		public void onExpand(AdWebContainer contianer)
		{

		}

		@Override
		public void onClose(AdWebContainer contianer)
		{

		}
	};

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

	private void handleJsCall(String paramString)
	{
		try
		{
			JSONObject localJSONObject = new JSONObject(paramString);
			String functionName = localJSONObject
					.getString("a");
			String paramUrl = localJSONObject
					.getString("b");
			HashMap params = new HashMap();
			this.jsCaller.callFunction(functionName, 0, params);
			if (paramUrl != null)
				openUrl(paramUrl);
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
	}

	private void handleLoadedMessage(String paramString)
	{
		try
		{
			JSONObject localJSONObject = new JSONObject(paramString);
			String functionName = localJSONObject
					.getString("a");
			HashMap params = new HashMap();
			this.jsCaller.callFunction(functionName, 0, params);
		} catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
		}
	}

	private void openUrl(String paramString)
	{
		if (!TextUtils.isEmpty(paramString) && this.activity != null)
			try
			{
				Intent localIntent = new Intent("android.intent.action.VIEW");
				localIntent.addFlags(268435456);
				localIntent.setData(Uri.parse(paramString));
				this.activity.startActivity(localIntent);
			} catch (ActivityNotFoundException localActivityNotFoundException)
			{
			}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setActivity(AdActivity paramActivity)
	{
		this.activity = paramActivity;
		if ((paramActivity != null) && (adWebContainer != null))
		{
			View localLayout = adWebContainer.createView(paramActivity);
			this.activity.setContentView(localLayout, new RelativeLayout.LayoutParams(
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
			AdActivity.setController(this);
			Intent localIntent = new Intent(context,
					com.evlara.android.AdActivity.class);
			localIntent.addFlags(268435456);
			context.startActivity(localIntent);
		} catch (ActivityNotFoundException localActivityNotFoundException)
		{
			AdLogger
					.error("cannot start AdActivity, did you declare %s in AndroidManifest.xml file?",
							new Object[] { AdActivity.class
									.getCanonicalName() });
		} catch (Exception localException)
		{
			AdLogger.error(localException);
		}
	}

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

		if (webView != null)
		{
			ViewParent viewParent = webView.getParent();
			if (viewParent != null)
			{
				ViewGroup localGroup = (ViewGroup) viewParent;
				localGroup.removeView(webView);
			}
			webView.destroy();
		}
		mHandler.removeCallbacks(timeoutTask);

		activity = null;
		listener = null;
		this.webView = null;
		this.adWebContainer = null;
	}

}
