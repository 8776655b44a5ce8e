package com.code;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }

    public void setScreenTitle(String title) {
        setTitle(title);
    }

    /**
     * Posted to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, duration).show();
            }
        });
    }

    /**
     * Shows or hides the action bar's up arrow; nothing when the window has no action bar.
     */
    public void setDisplayHomeAsUp(boolean showUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showUp);
        }
    }

    // No caller or comment tells what k, l, o, p and onNavigation do; they are kept for their
    // callers with no behaviour.
    public void k() {
    }

    public void l() {
    }

    public void o() {
    }

    public void p() {
    }

    public void onNavigation() {
    }
}
