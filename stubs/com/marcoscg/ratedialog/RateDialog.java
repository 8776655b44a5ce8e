package com.marcoscg.ratedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the rate-this-app dialog library, which is not served. Like the library's default
 * setting, init() counts launches and asks for a rating once 7 launches and 3 days since the first
 * launch are both reached: Rate opens the app's store page, Later starts the count again, Never
 * stops asking.
 */
public class RateDialog {

    static final int LAUNCHES = 7;
    static final long DAYS_MS = 3L * 24 * 60 * 60 * 1000;

    public static void init(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("rate_dialog", Activity.MODE_PRIVATE);
        if (prefs.getBoolean("never", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long first = prefs.getLong("first_launch", now);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putLong("first_launch", first).putInt("launches", launches).apply();
        if (launches < LAUNCHES || now - first < DAYS_MS) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("never", true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().remove("first_launch").remove("launches").apply();
                    }
                })
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("never", true).apply();
                    }
                })
                .show();
    }
}
