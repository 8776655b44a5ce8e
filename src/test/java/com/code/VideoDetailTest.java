/*
 * Robolectric tests of the video screen against whatever server the api.base property names. The
 * expected titles and URLs match ApiStubServer's data. They cover binding the detail and its
 * related list, reopening from a related item in the same activity, the error toast, back leaving
 * full screen first, and downloads with storage permission, success, duplicates, denial and
 * failure. They also cover sharing through the FileProvider chooser. open() builds the activity
 * and waits until the title is bound, which shows that the detail answer has arrived.
 */
package com.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.code.model.DownloadEntry;
import com.code.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class VideoDetailTest extends AppTest {

    /**
     * The same two permissions are granted by grantStorage() and passed back in the denial result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static Intent videoIntent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoId", id);
    }

    private static VideoDetailActivity open(String id, final String title) throws Exception {
        final VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, videoIntent(id)).setup().get();
        waitFor(() -> title.equals(activity.tvTitle.getText().toString()));
        return activity;
    }

    private static void grantStorage() {
        // Granting at application level before a click lets the activity proceed without a
        // request, which the share test relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void showsVideoWithRelatedAndOpensARelatedOneInTheSameScreen() throws Exception {
        // The controller is kept so that the follow-up intent can be delivered to this same
        // instance.
        ActivityController<VideoDetailActivity> controller =
                Robolectric.buildActivity(VideoDetailActivity.class, videoIntent("25")).setup();
        final VideoDetailActivity activity = controller.get();
        waitFor(() -> "Love status 25".equals(activity.tvTitle.getText().toString()));
        String base = System.getProperty("api.base");
        assertEquals(base + "/stub-files/video/25.mp4", activity.videoplayer.getCurrentUrl());
        // The placeholder (160x90) gives way to the served thumbnail (64x36).
        waitFor(() -> activity.videoplayer.thumbImageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) activity.videoplayer.thumbImageView.getDrawable()).getBitmap().getWidth() == 64);
        final RecyclerView related = activity.mRecyclerView;
        // Video 25 is odd, so it is in category 1, whose 13 odd ids 1..25 minus itself leave 12.
        waitFor(() -> related.getAdapter().getItemCount() == 12);

        // Related videos come newest first, so position 0 is the next odd id below 25, which is
        // 23.
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("23", next.getStringExtra("videoId"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Robolectric records started activities but does not route them, so newIntent hands the
        // single-top intent to the existing activity.
        controller.newIntent(next);
        waitFor(() -> "Love status 23".equals(activity.tvTitle.getText().toString()));
        assertEquals(base + "/stub-files/video/23.mp4", activity.videoplayer.getCurrentUrl());
    }

    @Test
    public void unknownVideoShowsServerMessageAndBackFirstLeavesFullScreen() throws Exception {
        // Id 999 is outside 1..25, so the server answers status false with that message, which the
        // activity shows as a toast.
        Robolectric.buildActivity(VideoDetailActivity.class, videoIntent("999")).setup();
        waitFor(() -> "No video with id 999".equals(ShadowToast.getTextOfLatestToast()));

        VideoDetailActivity activity = open("25", "Love status 25");
        // The player's own full screen, as it stands while a video plays full screen.
        activity.videoplayer.currentScreen = JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN;
        // The first back press is consumed by leaving full screen, so the activity only finishes
        // on the second.
        JZVideoPlayerManager.setFirstFloor(activity.videoplayer);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadAsksPermissionThenSavesAndRecordsTheVideo() throws Exception {
        final VideoDetailActivity activity = open("25", "Love status 25");
        assertTrue(AppUtils.getDownloadList(activity).isEmpty());

        activity.imgDownload.performClick();
        // No permission was granted yet, so the click must have requested storage access with code
        // 112.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        // The grant comes before the result call, so the activity's own permission checks agree
        // with the result array.
        grantStorage();
        activity.onRequestPermissionsResult(112, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));

        // The file is named after the video title in the external storage root. Its 4096 bytes are
        // the size the server sends for any video file.
        File file = new File(Environment.getExternalStorageDirectory(), "Love status 25");
        assertEquals(4096, file.length());
        List<DownloadEntry> downloads = AppUtils.getDownloadList(activity);
        assertEquals(1, downloads.size());
        assertEquals(file.getPath(), downloads.get(0).file.getPath());
        assertEquals("Love status 25", downloads.get(0).title);
        assertEquals(System.getProperty("api.base") + "/stub-files/thumb/25.png", downloads.get(0).thumb);
        assertTrue(activity.imgDownload.isEnabled() && activity.imgShare.isEnabled());

        // A second click finds the recorded entry and adds no duplicate.
        activity.imgDownload.performClick();
        waitFor(() -> "Video already downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppUtils.getDownloadList(activity).size());
    }

    @Test
    public void downloadDeniedOrFailedSaysSo() throws Exception {
        VideoDetailActivity activity = open("25", "Love status 25");
        activity.imgDownload.performClick();
        // A denied result produces the toast synchronously, so no waiting is needed.
        activity.onRequestPermissionsResult(112, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // A server whose video file is missing (HTTP 404), for a video with no related videos.
        final HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same detail JSON, except /missing. That is the video URL, so the
        // download hits a 404 with no body, since -1 means no response body.
        own.createContext("/", exchange -> {
            String base = "http://127.0.0.1:" + own.getAddress().getPort();
            byte[] body = ("{\"status\":true,\"data\":{\"video\":{\"url\":\"" + base + "/missing\",\"title\":\"Gone\",\"thumb\":\"\"},"
                    + "\"relatedVideos\":[]}}").getBytes("UTF-8");
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
            exchange.getResponseBody().write(missing ? new byte[0] : body);
            exchange.close();
        });
        own.start();
        // From here on, the activity's requests go to this server instead of the earlier one.
        System.setProperty("api.base", "http://127.0.0.1:" + own.getAddress().getPort());
        try {
            grantStorage();
            // The handler ignores the path, so any id returns the video titled Gone.
            final VideoDetailActivity failing = open("7", "Gone");
            failing.imgDownload.performClick();
            waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
            // The buttons are enabled again after a failure, and nothing is recorded.
            assertTrue(failing.imgDownload.isEnabled() && failing.imgShare.isEnabled());
            assertTrue(AppUtils.getDownloadList(failing).isEmpty());
        } finally {
            own.stop(0);
        }
    }

    @Test
    public void shareDownloadsFirstThenSendsTheFileThroughTheProvider() throws Exception {
        // FileProvider caches its paths by authority, while each test has a new storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        grantStorage();
        // Video 24 is even, so its category is (24/2-1)%3+2 = 4, which is Festival.
        final VideoDetailActivity activity = open("24", "Festival status 24");

        activity.imgShare.performClick();
        // The chooser starts only after the download completes, so the test polls with the
        // non-consuming peek before taking the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the app package followed by ".provider".
        assertEquals("com.fun.funny.indian.videostatus.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Festival status 24"));
        // Sharing also leaves the downloaded file in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Festival status 24").exists());
    }
}
