package com.code.util;

import android.content.Context;

import okhttp3.HttpUrl;

public class UrlBuilder {

    /**
     * When the system property api.base is set (e.g. http://127.0.0.1:8089), its scheme, host and
     * port replace the url's, so the app talks to a server on this machine; the path stays.
     */
    public static HttpUrl.Builder create(Context context, String url) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        String base = System.getProperty("api.base");
        if (base != null && !base.isEmpty()) {
            HttpUrl baseUrl = HttpUrl.get(base);
            builder.scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port());
        }
        return builder;
    }
}
