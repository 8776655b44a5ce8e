/*
 * Shows the categories as a two-column grid and fetches them once each time the view is created.
 * loadCategories turns on the spinner and queues a request. CategoryCallback parses the JSON on
 * the callback's thread, then posts list and spinner changes to the UI thread only while the
 * activity is alive and not finishing. Tapping a category opens VideoListActivity with that
 * category's id and name as extras.
 */
package com.code.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.code.BaseActivity;
import com.code.VideoListActivity;
import com.code.adapter.CategoryAdapter;
import com.code.model.CategoryResponse;
import com.code.util.ApiCallback;
import com.code.util.ApiClient;
import com.code.util.AppLogger;
import com.code.util.AppUtils;
import com.code.util.UrlBuilder;
import com.common.view.ListDividerDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.HttpUrl;

public class CategoryFragment extends BaseFragment {

    @BindView(com.fun.funny.indian.videostatus.R.id.recyclerSearchResult)
    RecyclerView mRecyclerView;
    @BindView(com.fun.funny.indian.videostatus.R.id.llPlaceHolder)
    View llPlaceHolder;
    @BindView(com.fun.funny.indian.videostatus.R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.LayoutManager layoutManager;
    private CategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.fun.funny.indian.videostatus.R.layout.frag_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.log("onviewCreated", "onviewCreated");
        // BindView fields stay null until this bind runs, so it must come before any use of the
        // views below.
        ButterKnife.bind(this, view);

        ((BaseActivity) getActivity()).onNavigation();

        layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLayoutAnimation(AppUtils.getLayoutAnimation(getActivity()));

        Drawable dividerDrawable = getResources().getDrawable(com.fun.funny.indian.videostatus.R.drawable.list_divider);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(dividerDrawable, true));

        mSwipeRefreshLayout.setColorSchemeResources(com.fun.funny.indian.videostatus.R.color.orange, com.fun.funny.indian.videostatus.R.color.green, com.fun.funny.indian.videostatus.R.color.blue);
        // Pull-to-refresh is off and its listener does nothing. The spinner is driven only in
        // code: loadCategories turns it on, and onFinish and onError turn it off.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        adapter = new CategoryAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                final CategoryResponse.CategoryItem item = adapter.getItem(position);

                Intent intent = new Intent(getActivity(), VideoListActivity.class);
                // Both values become strings by concatenation, so a null id or name arrives as the
                // text "null" rather than as a missing extra.
                intent.putExtra("catId", item.id + "");
                intent.putExtra("catName", item.name + "");
                startActivity(intent);
            }
        });

        // Runs on every view creation, and each creation makes a new adapter, so the list is
        // fetched again into an empty grid.
        loadCategories();
    }

    /**
     * Decodes the endpoint, passes it through UrlBuilder.create and queues the call with the built
     * URL. Any exception here, such as from a detached fragment, is printed and no request is
     * queued.
     */
    public void loadCategories() {
        try {

            mSwipeRefreshLayout.setRefreshing(true);
            byte[] data = Base64.decode("aHR0cDovL2FwaS1zdGF0dXMuc2hyZWVjb2RlLmNvbS9hcGkvY2F0ZWdvcmllcw==", Base64.DEFAULT);
            String url = new String(data, "UTF-8");

            HttpUrl.Builder builder = UrlBuilder.create(getActivity(), url);
            ApiClient.newCall(getActivity(), builder.build().toString())
                    .enqueue(new CategoryCallback(getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reaches into the enclosing fragment through getActivity(), so every UI step first checks
     * that the fragment is still attached to a live activity.
     */
    private class CategoryCallback extends ApiCallback {

        public CategoryCallback(Activity activity) {
            super(activity);
        }

        @Override
        public void onFinish() {
            try {
                // getActivity() returns null once the fragment detaches, so the check stops work
                // from being posted to a missing or finishing activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSuccess(String data) {
            try {
                AppLogger.log("getCategory", data);
                // A null or empty body is ignored: the list is not touched and no message is
                // shown.
                if (data != null && data.length() > 0) {

                    Gson gson = new Gson();
                    final CategoryResponse response = gson.fromJson(data,
                            new TypeToken<CategoryResponse>() {
                            }.getType());

                    // Malformed JSON throws inside Gson and ends in the catch below, so nothing is
                    // displayed.
                    if (response.status) {

                        if (response.data != null && !response.data.isEmpty()) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread, and the adapter is new for this
                                        // view, so these items form the whole grid.
                                        adapter.addItems(response.data);
                                    }
                                });
                            }
                        }
                    } else {
                        // No runOnUiThread wrapper is needed here because showToast posts to the
                        // UI thread itself. The server's message is shown as it arrives.
                        showToast(response.message, Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable t, String eMessage) {
            // A failure only logs and stops the spinner. No message is shown and the grid keeps
            // what it had.
            AppLogger.log("getCategory", eMessage);
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

}
