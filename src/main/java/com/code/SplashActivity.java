/*
 * Launch screen that opens MainActivity once a network connection exists. With a connection it
 * initializes MobileAds and posts startAppRunnable after 1000 ms. Without one it shows a dialog
 * that cannot be dismissed, offering Wi-Fi settings or closing. Returning from settings triggers
 * onActivityResult, which starts checkConnectionRunnable; that runnable polls once per second
 * until the network appears or retryCount runs out. All runnables share one Handler, and onDestroy
 * removes the start and check callbacks so they cannot fire after the activity is gone.
 */
package com.code;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.code.util.AppLogger;
import com.code.util.AppUtils;
import com.fun.funny.indian.videostatus.R;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends BaseActivity {
    String TAG = "SplashActivity";

    /**
     * One Handler created with the activity. Every delayed step is posted through it, so onDestroy
     * can cancel them all through the same object.
     */
    Handler handler = new Handler();

    Runnable startAppRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy, so MainActivity opens once even if startAppDelayed
            // was called more than once.
            handler.removeCallbacks(startAppRunnable);

            AppLogger.log(TAG, "startApp");
            // When shouldClearTop holds, SINGLE_TOP together with CLEAR_TOP reuses an existing
            // MainActivity in the task and removes the activities above it, instead of stacking a
            // new instance.
            if (AppUtils.shouldClearTop(getActivity())) {
                Intent Main = new Intent(getActivity(), MainActivity.class);
                Main.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(Main);
                finish();
                p();

            } else {
                Intent Main = new Intent(getActivity(), MainActivity.class);
                startActivity(Main);
                finish();    //To close previous Activity
            }
        }
    };

    private void startAppDelayed(long time) {
        handler.postDelayed(startAppRunnable, time);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Splash screen with no action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setDisplayHomeAsUp(false);

        // The network is checked before any delayed start. The offline dialog is posted, so it
        // appears on a later pass of the message loop, after onCreate has returned.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            MobileAds.initialize(getActivity(), getString(R.string.app_id));
            startAppDelayed(1000);
        } else {
            handler.post(noConnectionRunnable);
        }
    }

    /**
     * Number of one-second connectivity polls left after returning from settings. Starting at 30,
     * the wait ends about 30 seconds later with finish(). The value is only ever decremented.
     */
    int retryCount = 30;

    Runnable noConnectionRunnable = new Runnable() {

        @Override
        public void run() {

            // The dialog cannot be cancelled, so the user must pick Enable (opens Wi-Fi settings
            // with request code 555, which leads back to onActivityResult) or Cancel (closes the
            // splash screen).
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.connection_title)
                    .content(R.string.connection_not_available)
                    .positiveText(R.string.btn_enable)
                    .negativeText(R.string.btn_cancel)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                startActivityForResult(i, 555);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    })

                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    })
                    .build()
                    .show();

        }

    };

    /**
     * Same dialog flow as noConnectionRunnable, but it opens location settings. Both use request
     * code 555, so returning from either one starts the connection poll.
     */
    Runnable locationRunnable = new Runnable() {

        @Override
        public void run() {

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.location_title)
                    .content(R.string.location_msg)
                    .positiveText(R.string.btn_settings)
                    .negativeText(R.string.btn_cancel)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 555);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    })

                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    })
                    .build()
                    .show();

        }
    };

    /**
     * Once online, it cancels further polls and starts the app after 1000 ms. While offline, it
     * decrements retryCount and reposts itself every 1000 ms, and finishes the activity when the
     * count reaches 0. Example: starting from 30, the 31st offline check in a row calls finish().
     */
    Runnable checkConnectionRunnable = new Runnable() {

        @Override
        public void run() {
            AppLogger.log(TAG, "checkConnection");

            if (AppUtils.isNetworkAvailable(getActivity())) {
                handler.removeCallbacks(checkConnectionRunnable);

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    startAppDelayed(1000);
                } else {
                    handler.post(noConnectionRunnable);
                }
            } else {
                if (retryCount != 0) {
                    retryCount--;
                    handler.postDelayed(checkConnectionRunnable, 1000);
                } else {
                    finish();
                }
            }

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its requestCode or resultCode, starts the poll 2000 ms later.
        handler.postDelayed(checkConnectionRunnable, 2000);
    }

    @Override
    public void onDestroy() {
        try {
            // Removing the pending callbacks stops startActivity or finish from running after the
            // activity is destroyed.
            handler.removeCallbacks(startAppRunnable);
            handler.removeCallbacks(checkConnectionRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
