/*
 * Assigns each of VideoDetailActivity's nine view fields from the given root view, with a type
 * check for fields that need a specific class, and sets them all to null on unbind. A second
 * unbind throws IllegalStateException, because the first one clears the target reference.
 */
package com.code;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JZVideoPlayerStandard;

import com.fun.funny.indian.videostatus.R;
import com.rey.material.widget.ProgressView;

public class VideoDetailActivity_ViewBinding implements Unbinder {
  private VideoDetailActivity target;

  public VideoDetailActivity_ViewBinding(VideoDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the layout lacks the id, so the
    // activity's layout must define all nine ids.
    target.videoplayer = Utils.findRequiredViewAsType(source, R.id.videoplayer, "field 'videoplayer'", JZVideoPlayerStandard.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerSearchResult, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // llPlaceHolder and llFullScreen are declared as plain View, so findRequiredView needs no type
    // argument.
    target.llPlaceHolder = Utils.findRequiredView(source, R.id.llPlaceHolder, "field 'llPlaceHolder'");
    target.llFullScreen = Utils.findRequiredView(source, R.id.llFullScreen, "field 'llFullScreen'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.imgDownload = Utils.findRequiredViewAsType(source, R.id.imgDownload, "field 'imgDownload'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.imgShare, "field 'imgShare'", ImageView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressView'", ProgressView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local variable and the field is set to null first, so a repeated
    // call fails the null check while the old target's views are still cleared.
    VideoDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoplayer = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.llPlaceHolder = null;
    target.llFullScreen = null;
    target.tvTitle = null;
    target.imgDownload = null;
    target.imgShare = null;
    target.progressView = null;
  }
}
