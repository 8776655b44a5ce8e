package com.code.util;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Turns an OkHttp answer into onSuccess(body), or onError for an HTTP error or a failed call, and
 * always ends with onFinish(). All three run on OkHttp's thread.
 */
public abstract class ApiCallback implements Callback {

    public ApiCallback(Activity activity) {
    }

    public abstract void onSuccess(String data);

    public abstract void onError(Throwable t, String eMessage);

    public abstract void onFinish();

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            onError(e, e.getMessage());
        } finally {
            onFinish();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String body = response.body().string();
            if (response.isSuccessful()) {
                onSuccess(body);
            } else {
                onError(new IOException("HTTP " + response.code()), body);
            }
        } catch (IOException e) {
            onError(e, e.getMessage());
        } finally {
            response.close();
            onFinish();
        }
    }
}
