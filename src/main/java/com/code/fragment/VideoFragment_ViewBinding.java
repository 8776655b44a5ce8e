/*
 * Fills VideoFragment's three view fields by id from the inflated view, and unbind sets them back
 * to null.
 */
package com.code.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fun.funny.indian.videostatus.R;

public class VideoFragment_ViewBinding implements Unbinder {
    private VideoFragment target;

    public VideoFragment_ViewBinding(VideoFragment target, View source) {
        this.target = target;

        // Each required lookup throws if its id is absent from the layout, and the quoted field
        // name appears in the error, so a missing id shows up at bind time.
        target.mRecyclerView = Utils.findRequiredViewAsType(source,R.id.recyclerSearchResult, "field 'mRecyclerView'", RecyclerView.class);
        target.llPlaceHolder = Utils.findRequiredView(source,R.id.llPlaceHolder, "field 'llPlaceHolder'");
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source,R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        // Once target has been cleared by an earlier unbind, later calls do nothing.
        if (target == null) {
            return;
        }
        target.mRecyclerView = null;
        target.llPlaceHolder = null;
        target.mSwipeRefreshLayout = null;
        target = null;
    }

}
