/*
 * Static helpers shared by the screens: task navigation, network and permission checks, download
 * file paths and the recorded download list, string preferences, the shared image loader and a
 * list animation. Each call reads fresh state from the system or the default preferences; nothing
 * is kept in this class.
 */
package com.code.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.code.model.DownloadEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * True when the activity is not its task's root, so the next screen should clear the ones
     * above it.
     */
    public static boolean shouldClearTop(Activity activity) {
        return !activity.isTaskRoot();
    }

    /**
     * No active network info means no network at all; otherwise the network must be connected, not
     * merely connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Stops at the first permission not granted; an empty array grants everything and returns
     * true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The file a video of this name is downloaded to, under external storage; null for a null
     * name.
     */
    public static File getVideoFile(String name) {
        if (name == null) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * The downloads recorded in the download_data preference; empty when there are none.
     */
    public static List<DownloadEntry> getDownloadList(Context context) {
        // The list is kept as a Gson JSON array under download_data. A missing key skips parsing,
        // and a stored JSON null parses to null; both end up as a new empty list that callers can
        // add to.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("download_data", null);
        List<DownloadEntry> list = json == null ? null
                : new Gson().<List<DownloadEntry>>fromJson(json, new TypeToken<List<DownloadEntry>>() {
                }.getType());
        return list == null ? new ArrayList<DownloadEntry>() : list;
    }

    public static void savePreference(Context context, String key, String value) {
        // apply writes to disk in the background, while the in-memory preferences see the new
        // value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that must be initialised once before use; the
        // application context keeps it from holding an activity.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    public static LayoutAnimationController getLayoutAnimation(Context context) {
        // Each child of a list using this controller fades in as the list lays out.
        return new LayoutAnimationController(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }
}
