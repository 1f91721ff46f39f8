package com.evlara.android;

/**
 * Stand-in for the evlara ad SDK's field names: the JSON keys of an ad answer as NativeAd.parseAds
 * reads it. An answer looks like
 * {"platform": "...", "ads": [{"id", "name", "description", "action", "click_url",
 * "icon": {"width", "height", "url"}, "images": [{"width", "height", "url"}], "size", "rating",
 * "category", "impression_urls": ["..."], "click_urls": ["..."]}]}.
 */
public class AdFieldKeys {

    public static final String ID = "id";
    public static final String PLATFORM = "platform";
    public static final String ADS = "ads";
    public static final String IMAGES = "images";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String URL = "url";
    public static final String ICON = "icon";
    public static final String CLICK_URL = "click_url";
    public static final String ACTION = "action";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String SIZE = "size";
    public static final String RATING = "rating";
    public static final String CATEGORY = "category";
    public static final String IMPRESSION_URLS = "impression_urls";
    public static final String CLICK_URLS = "click_urls";
}
