/*
 * Builds a GET call for the url on one OkHttpClient shared by every caller, so all calls share its
 * connection pool; the caller runs or enqueues the call.
 */
package com.code.util;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiClient {

    private static final OkHttpClient client = new OkHttpClient();

    public static Call newCall(Context context, String url) {
        return client.newCall(new Request.Builder().url(url).get().build());
    }
}
