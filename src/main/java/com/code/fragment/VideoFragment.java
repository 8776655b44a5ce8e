/*
 * Shows a paged, vertical list of videos in the latest or popular order chosen by the type
 * argument, optionally narrowed by a catId argument. loadVideos advances the offset, marks loading
 * and queues a request. The paginator calls it again as the user scrolls near the end.
 * Pull-to-refresh clears the list, raises refreshCount, builds a new paginator and loads from
 * offset 0. Each VideoCallback keeps the refreshCount it was made with, so responses from before a
 * refresh change neither the list, loading, the spinner nor the paginator.
 */
package com.code.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.code.BaseActivity;
import com.code.MainActivity;
import com.code.VideoDetailActivity;
import com.code.adapter.VideoAdapter;
import com.code.model.VideoListResponse;
import com.code.util.ApiCallback;
import com.code.util.ApiClient;
import com.code.util.AppLogger;
import com.code.util.AppUtils;
import com.code.util.UrlBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.HttpUrl;

public class VideoFragment extends BaseFragment {

    @BindView(com.fun.funny.indian.videostatus.R.id.recyclerSearchResult)
    RecyclerView mRecyclerView;
    @BindView(com.fun.funny.indian.videostatus.R.id.llPlaceHolder)
    View llPlaceHolder;
    @BindView(com.fun.funny.indian.videostatus.R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the arguments in onViewCreated. It is compared with MainActivity's latestSortType
     * and popularSortType to pick the endpoint, the adapter setup and how responses are handled.
     */
    int type;
    /**
     * Replaced by each initPaginator call. VideoCallback turns load-more off on it after an empty
     * page, a false status or an error.
     */
    com.mugen.attachers.BaseAttacher paginator;
    private RecyclerView.LayoutManager layoutManager;
    private VideoAdapter adapter;
    /**
     * Set when a request is queued and cleared in onFinish. isLoading() returns this value.
     */
    boolean loading = false;
    /**
     * Counts pulls to refresh; a request made before the latest one no longer touches the list.
     */
    int refreshCount = 0;
    // Advanced by 10 before each request, so the first request starts at offset 0
    int page = -10;

    /**
     * Called on view creation and again on every pull-to-refresh, each time building a new
     * paginator for mRecyclerView. Its onLoadMore() callback loads the next page without showing the
     * spinner.
     */
    private void initPaginator() {
        // If attaching throws, the exception is printed and the previous paginator stays in the
        // field.
        try {
            paginator = com.mugen.Mugen
                    .with(mRecyclerView,
                            new com.mugen.MugenCallbacks() {

                                @Override
                                public void onLoadMore() {

                                    loadVideos(false);
                                }

                                @Override
                                public boolean isLoading() {

                                    // Returning the flag stops the paginator from asking for
                                    // another page while a request is in flight.
                                    return loading;
                                }

                                @Override
                                public boolean hasLoadedAllItems() {

                                    // Never reports the end of the data, so loading stops only
                                    // when VideoCallback calls setLoadMoreEnabled(false).
                                    return false;
                                }

                            }).start();
            // Sets the paginator's load-more offset to 10, the same count that each request asks
            // for.
            paginator.setLoadMoreOffset(10);
            paginator.setLoadMoreEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before the next loadVideos. Setting page back to -10 makes that request start at
     * offset 0, and raising refreshCount marks every callback already in flight as stale.
     */
    private void resetAndRefresh() {

        page = -10;
        refreshCount++;
        // Either type clears the adapter, so old items disappear before the new first page
        // arrives.
        if (type == MainActivity.latestSortType) {
            adapter.clear();
        } else {
            adapter.clear();
        }
    }

    /**
     * Only layoutid and type are put here. loadVideos also looks for a catId key in the same
     * arguments bundle.
     */
    public static VideoFragment newInstance(int layoutId, int type) {

        VideoFragment videoFragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putInt("layoutid", layoutId);
        args.putInt("type", type);

        videoFragment.setArguments(args);

        return videoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.fun.funny.indian.videostatus.R.layout.frag_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Must be read before the adapter setup and the first loadVideos below, because both
        // branch on it.
        type = getArguments().getInt("type", 0);

        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLayoutAnimation(AppUtils.getLayoutAnimation(getActivity()));
        // A change duration of 0 turns off the change animation, so updated rows redraw without a
        // cross-fade.
        mRecyclerView.getItemAnimator().setChangeDuration(0L);
        adapter = new VideoAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        mSwipeRefreshLayout.setColorSchemeResources(com.fun.funny.indian.videostatus.R.color.orange, com.fun.funny.indian.videostatus.R.color.green, com.fun.funny.indian.videostatus.R.color.blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Order matters: the reset comes first, so the request made by loadVideos(true)
                // starts at offset 0 under the new refreshCount.
                resetAndRefresh();
                initPaginator();
                loadVideos(true);
            }
        });

        // This adapter and listener are replaced below when type matches either list constant.
        // Only other types keep them.
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                final VideoListResponse.VideoItem item = adapter.getItem(position);

                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("videoId", item.id + "");
                startActivity(intent);
            }
        });

        // For both list types a new adapter is installed. Its click also calls onNavigation on the
        // host activity after starting VideoDetailActivity.
        if (type == MainActivity.latestSortType) {
            adapter = new VideoAdapter(getActivity());
            mRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    final VideoListResponse.VideoItem item = adapter.getItem(position);

                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("videoId", item.id + "");
                    startActivity(intent);

                    ((BaseActivity) getActivity()).onNavigation();
                }
            });

        } else if (type == MainActivity.popularSortType) {
            adapter = new VideoAdapter(getActivity());
            mRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    final VideoListResponse.VideoItem item = adapter.getItem(position);

                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("videoId", item.id + "");
                    startActivity(intent);

                    ((BaseActivity) getActivity()).onNavigation();
                }
            });
        }

        initPaginator();
        // true shows the spinner for the first page. Loads started by the paginator pass false.
        loadVideos(true);
    }

    /**
     * Each call requests the next 10 items. page moves by 10 before the URL is built, so
     * successive calls ask for offsets 0, 10, 20 and so on until a refresh resets it.
     */
    public void loadVideos(boolean showRefreshing) {
        try {
            if (showRefreshing) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            // Set before the request is queued, so isLoading() already reports true if the
            // paginator checks again right away.
            loading = true;
            page += 10;

            byte[] latestBytes = Base64.decode("aHR0cDovL2FwaS1zdGF0dXMuc2hyZWVjb2RlLmNvbS9hcGkvdmlkZW9zLw==", Base64.DEFAULT);
            String latestUrl = new String(latestBytes, "UTF-8");

            byte[] popularBytes = Base64.decode("aHR0cDovL2FwaS1zdGF0dXMuc2hyZWVjb2RlLmNvbS9hcGkvdmlkZW9zL3BvcHVsYXIv", Base64.DEFAULT);
            String popularUrl = new String(popularBytes, "UTF-8");

            String url = "";
            // Any type other than latestSortType, including the default 0, uses the popular
            // URL.
            if (type == MainActivity.latestSortType) {
                // For example, the third call after a refresh appends 20/10 to the latest base,
                // asking for 10 items from offset 20.
                url = latestUrl + page + "/10";
            } else {
                url = popularUrl + page + "/10";
            }
            AppLogger.log("api", url);
            HttpUrl.Builder builder = UrlBuilder.create(getActivity(), url);
            // A category's list (VideoListActivity) passes its id in the arguments.
            if (getArguments().containsKey("catId")) {
                // Added as a query parameter on top of the URL that UrlBuilder produced.
                builder.addQueryParameter("catId", getArguments().getString("catId"));
            }
            // The callback created here captures refreshCount at this moment, tying the response
            // to the current refresh.
            ApiClient.newCall(getActivity(), builder.build().toString())
                    .enqueue(new VideoCallback(getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class VideoCallback extends ApiCallback {

        /**
         * This field initializer runs when loadVideos constructs the callback, so it holds that
         * request's refreshCount. Example: a request made while refreshCount is 2 stays current
         * until a pull raises it to 3.
         */
        final int requestRefreshCount = refreshCount;

        public VideoCallback(Activity activity) {
            super(activity);
        }

        private boolean isCurrent() {
            return requestRefreshCount == refreshCount;
        }

        @Override
        public void onFinish() {
            try {
                // cancelRequest acts only on BaseFragment's asyncTask and does nothing while that
                // field is null.
                cancelRequest();
                // A stale callback must not clear loading, because the request started by the
                // refresh may still be running.
                if (isCurrent()) {
                    loading = false;
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted Runnable, because a refresh can
                            // happen between posting and running.
                            if (isCurrent()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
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
                AppLogger.log("getVideo", data);
                // A null or empty body leaves the list and the paginator unchanged.
                if (data != null && data.length() > 0) {
                    Gson gson = new Gson();
                    final VideoListResponse response = gson.fromJson(data,
                            new TypeToken<VideoListResponse>() {
                            }.getType());

                    // A type equal to neither list constant is fetched but its response is dropped
                    // here. For both list types, a false status or a null or empty data list calls
                    // paginator.setLoadMoreEnabled(false).
                    if (type == MainActivity.latestSortType) {
                        if (response.status) {

                            if (response.data != null && !response.data.isEmpty()) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Without this check, a refresh between posting and
                                            // running would put items from the old page into the
                                            // cleared list.
                                            if (isCurrent()) {
                                                adapter.addItems(response.data);
                                            }
                                        }
                                    });
                                }
                            } else if (isCurrent()) {
                                // These setLoadMoreEnabled(false) calls run on the callback's own thread. The one
                                // in onError is posted to the UI thread.
                                paginator.setLoadMoreEnabled(false);
                            }
                        } else if (isCurrent()) {
                            paginator.setLoadMoreEnabled(false);
                        }
                    } else if (type == MainActivity.popularSortType) {
                        // Handled the same way as the latest branch; only the type test differs.
                        if (response.status) {

                            if (response.data != null && !response.data.isEmpty()) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isCurrent()) {
                                                adapter.addItems(response.data);
                                            }
                                        }
                                    });
                                }
                            } else if (isCurrent()) {
                                paginator.setLoadMoreEnabled(false);
                            }
                        } else if (isCurrent()) {
                            paginator.setLoadMoreEnabled(false);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable t, String eMessage) {
            AppLogger.log("getVideo", eMessage);
            // Any failure, even on one page, turns load-more off for this paginator. A
            // pull-to-refresh builds a new, enabled one.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isCurrent()) {
                            paginator.setLoadMoreEnabled(false);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }
    }
}
