/*
 * Loads native ads from a JSON body and exposes the current ad's text and images to the app. The
 * body is either one already carried in the provider's params or one fetched with AdRequest2.
 * loadAd picks the source, and handleResponse parses it through parseAds into a queue.
 * internalListener then takes the head as currentAd before forwarding onAdLoaded to the app's
 * listener. registerActionView fires impression tracking at once and opens the ad's click URL on
 * taps, sending each tracking URL on TaskExecutor. currentAd and adQueue are shared by all these
 * steps, so getters return empty values until a load succeeds, and onDestroy drops the context and
 * listener.
 */
package com.evlara.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evlara.android.mediation.ProviderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd {

	/**
	 * App-supplied listener; it may be null, so every forward through internalListener checks it
	 * first.
	 */
	private NativeAdListener adListener;
	private Context mContext;
	/**
	 * Ad whose fields the getters and the click handler use; it stays null until a load succeeds.
	 */
	private NativeAdData currentAd;
	/**
	 * Ads parsed from the last response, replaced as a whole by each handleResponse call.
	 */
	private LinkedList<NativeAdData> adQueue;

	public NativeAd(Context context) {
		mContext = context;
	}

	/**
	 * Fires one background tracking request per URL, and the results are not awaited.
	 */
	private void trackUrls(List<String> urls) {
		for (String url : urls) {
			TaskExecutor.execute(new TrackingTask(mContext, url));
		}
	}

	/**
	 * Turns a response body into the ad queue. An empty body reports 901 and a body yielding no
	 * ads reports 914, both through internalListener. On success the first ad's id is written back
	 * into the provider's params map, so the caller's map changes as a side effect.
	 */
	private void handleResponse(Map params, String content) {
		if (TextUtils.isEmpty(content)) {
			internalListener
					.onError(901,
							"Internal Native NativeAd Error: response content empty.");
		} else {
			adQueue = parseAds(content);
			if (adQueue.isEmpty()) {
				internalListener.onError(914,
						"native ad error");
			} else {
				// getFirst leaves the ad in the queue, and internalListener.onAdLoaded then polls
				// it off. With three parsed ads, currentAd ends as the first and two remain
				// queued.
				currentAd = adQueue.getFirst();
				params.put(AdFieldKeys.ID, currentAd.getId());
				internalListener.onAdLoaded(this);
			}

		}
	}

	/**
	 * Parses every entry of the ads array into NativeAdData tagged with the body's platform value.
	 * Any JSONException stops parsing and is only logged, and the ads built so far are returned:
	 * if entry 2 of 4 lacks its icon, entries 0 and 1 are returned. A missing ads array throws at
	 * once, so the result is empty.
	 */
	public static LinkedList<NativeAdData> parseAds(String body) {
		LinkedList<NativeAdData> result = new LinkedList<>();
		try {
			JSONObject jsonObj = new JSONObject(body);
			String pid = JsonUtils.getString(jsonObj, AdFieldKeys.PLATFORM, "");
			JSONArray jsonArrayAds = jsonObj.getJSONArray(AdFieldKeys.ADS);
			if (jsonArrayAds != null && jsonArrayAds.length() != 0) {
				int contentSize = jsonArrayAds.length();
				for (int i = 0; i < contentSize; i++) {
					JSONObject item = jsonArrayAds.getJSONObject(i);
					// The images value is read as a string and reparsed as an array. Only its
					// first element becomes the main image, and an empty array leaves mainImage
					// null.
					String mainImageStr = item.getString(AdFieldKeys.IMAGES);
					JSONArray mainImageJsonArray = new JSONArray(mainImageStr);
					ImageInfo mainImage = null;
					if (mainImageJsonArray.length() != 0) {
						JSONObject mainImageJsonObj = mainImageJsonArray
								.getJSONObject(0);
						int width = mainImageJsonObj.getInt(AdFieldKeys.WIDTH);
						int height = mainImageJsonObj
								.getInt(AdFieldKeys.HEIGHT);
						String url = mainImageJsonObj.getString(AdFieldKeys.URL);
						mainImage = new ImageInfo(width, height, url);
					}

					// Unlike the main image, the icon is required, and a missing width, height or
					// url ends parsing of this and all later entries.
					JSONObject iconImageJsonObj = new JSONObject(
							item.getString(AdFieldKeys.ICON));
					int width = iconImageJsonObj.getInt(AdFieldKeys.WIDTH);
					int height = iconImageJsonObj.getInt(AdFieldKeys.HEIGHT);
					String url = iconImageJsonObj.getString(AdFieldKeys.URL);
					ImageInfo iconImage = new ImageInfo(width, height, url);
					
					String clickUrl = item.getString(AdFieldKeys.CLICK_URL);
					String actionName = item.getString(AdFieldKeys.ACTION);
					String title = item.getString(AdFieldKeys.NAME);
					String description = item.getString(AdFieldKeys.DESCRIPTION);
					String id = item.getString(AdFieldKeys.ID);
					// Optional fields: size defaults to an empty string, and rating and category
					// default to 0.
					String size = item.optString(AdFieldKeys.SIZE);
					float rating = (float) item.optDouble(AdFieldKeys.RATING, 0);
					int category = item.optInt(AdFieldKeys.CATEGORY);
					
					List<String> impressList = new ArrayList<>();
					String impressStr = item.optString(AdFieldKeys.IMPRESSION_URLS);
					// An ad without the field has no impression URLs.
					JSONArray impressArray = impressStr.length() > 0 ? new JSONArray(impressStr) : null;
					if (impressArray != null && impressStr.length() > 0) {
						for (int k = 0; k < impressArray.length(); k++) {
							impressList.add(impressArray.getString(k));
						}
					}
					
					// Same as for impressions: an absent or empty field yields an empty list,
					// never null.
					List<String> clickList = new ArrayList<>();
					String clickStr = item.optString(AdFieldKeys.CLICK_URLS);
					JSONArray clickArray = clickStr.length() > 0 ? new JSONArray(clickStr) : null;
					if (clickArray != null && clickArray.length() > 0) {
						for (int k = 0; k < clickArray.length(); k++) {
							clickList.add(clickArray.getString(k));
						}
					}
					
					NativeAdData ad = new NativeAdData(iconImage, mainImage,
							title, description, clickUrl, id, actionName, size,
							rating, category, impressList, clickList, pid);
					result.add(ad);
				}
			}
		} catch (JSONException e) {
			AdLogger.error(e);
		}

		return result;
	}

	/**
	 * A body whose platform is missing or names another provider is not used; a fresh request goes
	 * to the URL stored under "b" for the placement under "a". Either way the result reaches
	 * handleResponse.
	 */
	public void loadAd(ProviderInfo providerInfo) {
		final Map params = providerInfo.getParams();
		String adJsonBody = (String) params.get("d");
		JSONObject json = JsonUtils.parseObject(adJsonBody);
		String platform = JsonUtils.getString(json, AdFieldKeys.PLATFORM,
				null);
		// Reuse the delivered body only when it belongs to this provider, otherwise request a new one
		if (StringUtils.isEmpty(platform)
				|| !platform.equals(providerInfo.getPlatform())) {
			String requestUrl = (String) params.get("b");
			String placeId = (String) params.get("a");
			Map mediaInfoMap = new HashMap();
			mediaInfoMap.put("provider",
					providerInfo.getPlatform());
			AdRequest2 request = new AdRequest2(mContext, AdConfig.NATIVE_AD,
					mediaInfoMap, placeId, requestUrl,
					new AdRequest2.AdRequestListener() {
						@Override
						public void onSuccess(AdResponse response) {
							handleResponse(params, response.getBody());
						}

						@Override
						public void onFailure(int errCode, String errMsg) {
							// Request failures skip internalListener and always report 914 to the
							// app, whatever errCode was.
							if (adListener != null) {
								adListener.onError(914,
										"exampleads didn't has ad");
							}
						}
					}, 0);
			request.start();
		} else {
			handleResponse(params, adJsonBody);
		}

	}

	public void setAdListener(NativeAdListener listener) {
		this.adListener = listener;
	}

	/**
	 * Text getters return an empty string before any ad is loaded; the image getters return null.
	 */
	public String getActionName() {
		return this.currentAd != null ? this.currentAd.actionName : "";
	}

	public String getDescription() {
		return this.currentAd != null ? this.currentAd.description : "";
	}

	public String getTitle() {
		return this.currentAd != null ? this.currentAd.title : "";
	}

	/**
	 * Dropping mContext makes later taps on a registered view do nothing, and dropping adListener
	 * silences further callbacks.
	 */
	public void onDestroy() {
		mContext = null;
		adListener = null;
	}

	public void onPause() {

	}

	public void onResume() {

	}

	/**
	 * Registering a view counts as an impression at once and sends the current ad's impression
	 * URLs. Taps on the view then open the ad's click URL. A null view does neither.
	 */
	public void registerActionView(View view) {
		if (view != null) {
			internalListener.onImpress();
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (currentAd == null || mContext == null)
							return;
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(currentAd.clickUrl));
						// Needed because mContext may not be an Activity, and starting an activity
						// from a non-Activity context requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch (Exception e) {
						AdLogger.error("cannot start browser", e);
						// Returning here skips click tracking and the app's onClick when no
						// browser could be started.
						return;
					}
					internalListener.onClick();
				}
			});
		}

	}

	public ImageInfo getMainImage() {
		return this.currentAd != null ? this.currentAd.mainImage : null;
	}

	public ImageInfo getIconImage() {
		return this.currentAd != null ? this.currentAd.icon : null;
	}

	/**
	 * Sits between the loading and view code and the app's listener, adding queue handling and URL
	 * tracking before forwarding.
	 */
	private NativeAdListener internalListener = new NativeAdListener() {
		@Override
		public void onError(int code, String message) {
			if (adListener != null)
				adListener.onError(code, message);

		}

		@Override
		public void onAdLoaded(NativeAd ad) {
			// With an empty queue nothing is forwarded, so the app hears neither success nor
			// error.
			if (!adQueue.isEmpty()) {
				currentAd = adQueue.poll();
				if (adListener != null)
					adListener.onAdLoaded(ad);
			}
		}

		@Override
		public void onClick() {
			// Click URLs are sent before the app is told, and only when the current ad has any.
			if (currentAd != null && currentAd.getClickUrls() != null
					&& currentAd.getClickUrls().size() > 0)
				trackUrls(currentAd.getClickUrls());
			if (adListener != null)
				adListener.onClick();
		}

		@Override
		public void onImpress() {
			if (currentAd != null && currentAd.getImpressUrls() != null
					&& currentAd.getImpressUrls().size() > 0)
				trackUrls(currentAd.getImpressUrls());
			if (adListener != null)
				adListener.onImpress();
		}
	};

	public static class ImageInfo {
		int width;
		int height;
		String url;

		public ImageInfo(int width, int height, String url) {
			this.width = width;
			this.height = height;
			this.url = url;
		}

		public String getUrl() {
			return this.url;
		}

	}

	/**
	 * Parsed fields of one ad, read directly by NativeAd through package access.
	 */
	public static class NativeAdData {

		ImageInfo icon;
		ImageInfo mainImage;
		String title;
		String description;
		String clickUrl;
		String id;
		String actionName;
		float rating;
		String size;

		int category;
		List<String> impressUrls;
		List<String> clickUrls;
		String platform;

		public NativeAdData(ImageInfo icon, ImageInfo mainImage, String title,
				String description, String clickUrl, String id,
				String actionName, String size, float rating, int category,
				List<String> impressUrls, List<String> clickUrls, String platform) {
			this.icon = icon;
			this.mainImage = mainImage;
			this.title = title;
			this.description = description;
			this.clickUrl = clickUrl;
			this.id = id;
			this.actionName = actionName;
			this.rating = rating;
			this.size = size;
			this.category = category;
			this.impressUrls = impressUrls;
			this.clickUrls = clickUrls;
			this.platform = platform;
		}

		/**
		 * Copies field values only. The two URL lists are the same list objects as in data, so
		 * changing one changes both.
		 */
		public NativeAdData(NativeAdData data) {
			this.icon = data.icon;
			this.mainImage = data.mainImage;
			this.title = data.title;
			this.description = data.description;
			this.id = data.id;
			this.actionName = data.actionName;
			this.clickUrl = data.clickUrl;
			this.rating = data.rating;
			this.category = data.category;
			this.size = data.size;
			this.impressUrls = data.impressUrls;
			this.clickUrls = data.clickUrls;
			this.platform = data.platform;
		}

		public String getClickUrl() {
			return this.clickUrl;
		}

		public List<String> getImpressUrls() {
			return this.impressUrls;
		}

		public List<String> getClickUrls() {
			return this.clickUrls;
		}

		public String getId() {
			return this.id;
		}

		public String getPlatform() {
			return this.platform;
		}

		public ImageInfo getIcon() {
			return this.icon;
		}
	}
}
