/*
 * Shows one video's player, its title and a two-column grid of related videos, loaded from a
 * remote API by the videoId in the launching intent. onCreate and onNewIntent both read videoId
 * and call initViews, which resets the views and calls loadVideoDetails. The request callback
 * parses a VideoResponse with Gson, then on the UI thread stores the URL, title and thumb that
 * download and share use later. Tapping a related item relaunches this activity with SINGLE_TOP,
 * so the new id arrives through onNewIntent. Download and share both pass through a
 * storage-permission check, fetch the file once, then report it or share it through a FileProvider
 * URI.
 */
package com.code;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.JZVideoPlayer;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.code.adapter.VideoAdapter;
import com.code.model.DownloadEntry;
import com.code.model.VideoListResponse.VideoItem;
import com.code.model.VideoResponse;
import com.code.util.ApiCallback;
import com.code.util.ApiClient;
import com.code.util.AppLogger;
import com.code.util.AppUtils;
import com.code.util.UrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fun.funny.indian.videostatus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;

public class VideoDetailActivity extends BaseActivity {
    @BindView(R.id.videoplayer)
    JZVideoPlayerStandard videoplayer;
    @BindView(R.id.recyclerSearchResult)
    RecyclerView mRecyclerView;
    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.llPlaceHolder)
    View llPlaceHolder;
    @BindView(R.id.llFullScreen)
    View llFullScreen;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.imgDownload)
    ImageView imgDownload;
    @BindView(R.id.imgShare)
    ImageView imgShare;

    /**
     * Set only when the intent carries a videoId extra; otherwise the previous value stays and is
     * reused in the next request URL.
     */
    String videoId;
    private VideoAdapter videoAdapter;
    private RecyclerView.LayoutManager layoutManager;
    ImageLoader imageLoader;
    /**
     * videoUrl, videoTitle and videoThumb remain null until the detail request succeeds;
     * downloadVideo reads all three.
     */
    String videoUrl;
    String videoTitle;
    String videoThumb;
    @BindView(R.id.progressView)
    ProgressView progressView;

    /**
     * Any exception raised while reading the extras is logged, and videoId is left unchanged.
     */
    private void readVideoId(Intent intent) {
        try {
            if (intent.getExtras() != null && intent.getExtras().containsKey("videoId")) {
                videoId = intent.getStringExtra("videoId");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        ButterKnife.bind(this);
        k();
        readVideoId(getIntent());
        setDisplayHomeAsUp(false);
        o();
        initViews();
    }

    /**
     * A related-video tap launched with FLAG_ACTIVITY_SINGLE_TOP arrives here instead of creating
     * a new activity. Only videoId is refreshed from the new intent before the screen is rebuilt.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        readVideoId(intent);
        initViews();
    }

    /**
     * Records which button started the request, so onRequestPermissionsResult can resume the same
     * action after the permission dialog closes.
     */
    boolean shareMode = false;

    /**
     * On API 23 and above, storage permissions are requested at runtime with code 112, and the
     * download continues only from onRequestPermissionsResult. On older versions these permissions
     * are granted at install time, so the download starts directly.
     */
    private void checkPermissionAndDownload(boolean shareMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

            if (!AppUtils.hasPermissions(getActivity(), permission)) {
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                        permission,
                        112);
            } else {
                downloadVideo(shareMode);
            }
        } else {
            downloadVideo(shareMode);
        }
    }

    private void downloadVideo(final boolean shareMode) {
        // Both buttons stay disabled until the download ends, so a second tap cannot start another
        // download while one is running.
        imgDownload.setEnabled(false);
        imgShare.setEnabled(false);

        // The file name is the sanitized title, so two videos with the same title map to one file,
        // and the second is treated as already downloaded.
        final File file = AppUtils.getVideoFile(fileNameOf(videoTitle));
        assert file != null;

        if (!file.exists()) {
            showToast("Downloading....", Toast.LENGTH_SHORT);
            progressView.setVisibility(View.VISIBLE);

            AsyncHttpClient httpClient = new AsyncHttpClient();
            // FileAsyncHttpResponseHandler writes the response body into the target file. Both
            // callbacks below update views directly.
            httpClient.get(videoUrl, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                              File response) {
                    progressView.setVisibility(View.GONE);
                    // The stored download list is read back, the new entry is appended, and the
                    // whole list is serialized again as JSON under the key download_data.
                    List<DownloadEntry> downloadEntryList = AppUtils.getDownloadList(getActivity());

                    DownloadEntry downloadEntry = new DownloadEntry();
                    downloadEntry.file = response;
                    downloadEntry.title = videoTitle;
                    downloadEntry.thumb = videoThumb;

                    if (downloadEntryList != null) {
                        downloadEntryList.add(downloadEntry);
                    }
                    AppUtils.savePreference(getActivity(), "download_data", new Gson().toJson(downloadEntryList));

                    imgDownload.setEnabled(true);
                    imgShare.setEnabled(true);
                    showToast("Download complete", Toast.LENGTH_SHORT);

                    // In share mode the finished file is offered through a FileProvider content
                    // URI instead of a raw file path, which newer Android versions refuse to pass
                    // to other apps.
                    if (shareMode) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.fun.funny.indian.videostatus.provider",
                                response));
                        share.setType("video/*");
                        startActivity(Intent.createChooser(share, "Share video"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, File errorResponse) {
                    // A failed download re-enables both buttons so the user can try again.
                    progressView.setVisibility(View.GONE);

                    imgDownload.setEnabled(true);
                    imgShare.setEnabled(true);
                    showToast("Download failed", Toast.LENGTH_SHORT);
                }
            });
        } else {
            // An existing file skips the network entirely: share mode shares it, and download mode
            // only reports that it is already there.
            imgDownload.setEnabled(true);
            imgShare.setEnabled(true);

            if (shareMode) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.fun.funny.indian.videostatus.provider",
                        file));
                share.setType("video/*");
                startActivity(Intent.createChooser(share, "Share video"));
            } else {
                showToast("Video already downloaded", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Turns a title into a single path segment. Slashes and backslashes become underscores, and
     * the names "." and ".." become "_" and "__". Example: "Love/Sad" becomes "Love_Sad". A null
     * title returns null.
     */
    private static String fileNameOf(String title) {
        if (title == null) {
            return null;
        }
        String name = title.replace('/', '_').replace('\\', '_');
        if (name.equals(".") || name.equals("..")) {
            name = name.replace('.', '_');
        }
        return name;
    }

    /**
     * Rebuilds the adapter, the listeners and the view state on every call, so a call from
     * onNewIntent starts from an empty grid before the new request.
     */
    private void initViews() {
        llFullScreen.setVisibility(View.GONE);
        imageLoader = AppUtils.getImageLoader(getActivity());
        setScreenTitle("Video");
        videoplayer.thumbImageView.setImageResource(R.mipmap.placeholder);
        progressView.start();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        // Swipe-to-refresh is turned off; the layout serves only as a loading indicator, switched
        // on in loadVideoDetails and off in onFinish.
        mSwipeRefreshLayout.setEnabled(false);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setLayoutAnimation(AppUtils.getLayoutAnimation(getActivity()));

        videoAdapter = new VideoAdapter(getActivity());
        mRecyclerView.setAdapter(videoAdapter);

        videoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                VideoItem data = videoAdapter.getItem(i);
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The id is passed as a string because readVideoId reads it with getStringExtra.
                intent.putExtra("videoId", data.id + "");
                startActivity(intent);
            }
        });

        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = false;
                checkPermissionAndDownload(shareMode);
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = true;
                checkPermissionAndDownload(shareMode);
            }
        });

        loadVideoDetails();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the screen goes to the background.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the key itself, so the activity closes
        // only when it returns false.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Handles only request 112 from checkPermissionAndDownload, and checks only the first
            // result. An empty result array means the request was cancelled.
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadVideo(shareMode);
                } else {
                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    public void loadVideoDetails() {
        try {
            mSwipeRefreshLayout.setRefreshing(true);

            // The base endpoint is stored Base64-encoded and decoded at runtime. videoId is
            // appended directly as the last part of the URL.
            byte[] data = Base64.decode("aHR0cDovL2FwaS1zdGF0dXMuc2hyZWVjb2RlLmNvbS9hcGkvdmlkZW8tZGV0YWlsLw==", Base64.DEFAULT);
            String baseUrl = new String(data, "UTF-8");

            // UrlBuilder and ApiClient turn the URL into an OkHttp Call, and enqueue runs that
            // call asynchronously.
            HttpUrl.Builder builder = UrlBuilder.create(getActivity(), baseUrl + videoId);
            Call call = ApiClient.newCall(getActivity(), builder.build().toString());
            call.enqueue(new VideoDetailCallback(getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private class VideoDetailCallback extends ApiCallback {
        public VideoDetailCallback(Activity activity) {
            super(activity);
        }

        /**
         * Skips the view update when the activity is gone or finishing, and posts the update with
         * runOnUiThread so it runs on the UI thread.
         */
        @Override
        public void onFinish() {
            try {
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
        public void onSuccess(String stringResponse) {
            try {
                AppLogger.log("getVideo", stringResponse);

                if (stringResponse != null && stringResponse.length() > 0) {
                    Gson gson = new Gson();
                    Type responseType = new TypeToken<VideoResponse>() {
                    }.getType();
                    // Gson leaves fields missing from the JSON at their defaults, so status is
                    // false and data is null when they are absent.
                    final VideoResponse response = gson.fromJson(stringResponse, responseType);
                    // A false status shows the server's message as a toast; a true status with
                    // null data changes nothing.
                    if (response.status) {
                        if (response.data != null) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stored on the UI thread, where the download and share
                                        // click handlers that read these fields also run.
                                        videoUrl = response.data.video.url;
                                        videoTitle = response.data.video.title;
                                        videoThumb = response.data.video.thumb;

                                        llFullScreen.setVisibility(View.VISIBLE);
                                        tvTitle.setText(response.data.video.title);
                                        videoplayer.setUp(response.data.video.url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                                        imageLoader.displayImage(response.data.video.thumb, videoplayer.thumbImageView);

                                        // Each related video is copied into a new VideoItem,
                                        // because VideoAdapter takes a list of that type.
                                        List<VideoItem> videoItems = new ArrayList<>();
                                        for (int i = 0; i<response.data.relatedVideos.size(); i++){
                                            VideoItem v = new VideoItem();
                                            v.id = response.data.relatedVideos.get(i).id;
                                            v.thumb = response.data.relatedVideos.get(i).thumb;
                                            v.title = response.data.relatedVideos.get(i).title;
                                            videoItems.add(v);
                                        }
                                        videoAdapter.setData(videoItems);
                                    }
                                });
                            }
                        }
                    } else {
                        showToast(response.message, Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Errors are only logged, together with the raw response body.
         */
        @Override
        public void onError(Throwable t, String stringResponse) {
            AppLogger.log("getVideo", stringResponse);
        }
    }

}
