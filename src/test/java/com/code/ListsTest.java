/*
 * Runs the category grid and the video lists against HTTP servers and reads the requested URLs
 * back from the api log tag. Scrolling to a list's end drives paging, and waitFor runs the main
 * looper until answers posted from OkHttp's threads are applied. The tests pin pages of ten
 * addressed as offset/10, paging that stops on an empty page or a false status, and a refresh that
 * restarts at offset 0 and drops a page still in flight.
 */
package com.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.code.adapter.VideoAdapter;
import com.fun.funny.indian.videostatus.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {

    /**
     * The category grid and the video lists all keep their RecyclerView under
     * recyclerSearchResult, so one lookup serves every fragment here.
     */
    private static RecyclerView listOf(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerSearchResult);
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The URLs the video lists asked for, in order. */
    private static List<String> requests() {
        // Each api log message is taken whole as one URL. Only video list requests appear: in the
        // false-status test the three entries are Latest's first page, Popular's first page and
        // Latest's second.
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("api")) {
            urls.add(item.msg);
        }
        return urls;
    }

    /**
     * Scrolling first makes the list bind a holder at that position; the returned Intent is the
     * activity the click started, or null if it started none.
     */
    private static Intent tap(FragmentActivity activity, final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Pulls the list to refresh, as the swipe gesture ends up doing. */
    private static void refresh(Fragment fragment) throws Exception {
        // The refresh listener sits in a private field, so it is read by reflection and called
        // directly on the test thread; the tests can therefore check the list as soon as this
        // returns.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.mSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Once the last answer has arrived, scrolls up and down to the end again: a list that still
     * pages asks for another page then.
     */
    private static void scrollToEndAgain(RecyclerView list) throws Exception {
        // The sleeps let a pending answer arrive and a new request be logged; the long scroll up
        // and back down crosses the end again, where a list still paging would ask for more.
        Thread.sleep(300);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        Thread.sleep(300);
        waitFor(() -> true);
    }

    /**
     * The server's category list has four entries shown two to a row, and the second has id 2 and
     * name Funny; tapping it must carry both into VideoListActivity's extras.
     */
    @Test
    public void categoryGridFillsAndTapOpensThatCategorysList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = listOf(main.getSupportFragmentManager().getFragments().get(0));
        waitFor(() -> count(grid) == 4);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        Intent intent = tap(main, grid, 1);
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("catId"));
        assertEquals("Funny", intent.getStringExtra("catName"));
    }

    /**
     * The Love category sends ten videos, then three from offset 10 in the second request, all
     * with the Love prefix, so the list is filtered by catId. The row at 12 has id 1 in the
     * server's data, and that id goes out as videoId.
     */
    @Test
    public void categoryListShowsOnlyItsVideosTenAPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("catId", "1").putExtra("catName", "Love");
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        assertEquals("Love", activity.getTitle().toString());

        final RecyclerView list = activity.findViewById(R.id.recyclerSearchResult);
        waitFor(() -> count(list) == 10);
        list.scrollBy(0, 100000);
        waitFor(() -> count(list) == 13);
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        for (int i = 0; i < 13; i++) {
            assertTrue(adapter.getItem(i).title.startsWith("Love "));
        }
        assertTrue(requests().get(1).endsWith("10/10"));

        Intent detail = tap(activity, list, 12);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("videoId"));
    }

    /**
     * Latest gets 10, 10 and 5 items from offsets 0, 10 and 20, then nothing from offset 30.
     */
    @Test
    public void latestPagesByTenUntilAnEmptyPageAndRefreshStartsAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment latest = main.getSupportFragmentManager().getFragments().get(1);
        final RecyclerView list = listOf(latest);
        waitFor(() -> count(list) == 10);
        // Latest and Popular each ask their own URL, from offset 0, ten items.
        String latestBase = requests().get(0).replaceAll("0/10$", "");
        String popularBase = requests().get(1).replaceAll("0/10$", "");
        assertTrue(!latestBase.equals(popularBase) && requests().get(1).endsWith("/0/10"));

        list.scrollBy(0, 100000);
        waitFor(() -> count(list) == 20);
        list.scrollBy(0, 100000);
        waitFor(() -> count(list) == 25);
        list.scrollBy(0, 100000);
        // A five-item page does not end paging, since offset 30 is still asked. That page adds
        // nothing, and after scrolling again the count stays 25 with five requests, Latest's
        // offsets 0 to 30 plus Popular's first page, so the empty page stops it.
        waitFor(() -> requests().contains(latestBase + "30/10"));
        scrollToEndAgain(list);
        assertEquals(25, count(list));
        assertEquals(5, requests().size());

        // Refresh clears the list at once and asks for offset 0 again as the sixth request, before
        // any answer arrives.
        refresh(latest);
        assertEquals(0, count(list));
        assertEquals(latestBase + "0/10", requests().get(5));
        // The refreshed list may go on to its next page by itself, as it ends on screen.
        waitFor(() -> count(list) >= 10);

        Intent detail = tap(main, list, 0);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("25", detail.getStringExtra("videoId"));
    }

    /** A page of ten videos, titled prefix + 1 to 10. */
    private static String tenVideos(String prefix) {
        // For prefix V this builds a true status and ten items with ids 1 to 10 and titles V1 to
        // V10.
        StringBuilder page = new StringBuilder("{\"status\":true,\"data\":[");
        for (int i = 1; i <= 10; i++) {
            page.append(i == 1 ? "" : ",").append("{\"id\":").append(i).append(",\"title\":\"").append(prefix).append(i).append("\"}");
        }
        return page + "]}";
    }

    /**
     * Latest's first request for offset 10 is held until after the refresh and answers titles Old1
     * to Old10; once it is delivered, no Old title may appear and the refreshed first page must
     * still end with V10 at position 9.
     */
    @Test
    public void refreshWhileTheNextPageIsPendingDropsThatPage() throws Exception {
        // The first request for the second page is held back until the list has been refreshed.
        final AtomicInteger secondPages = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch sent = new CountDownLatch(1);
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The default executor runs handlers one at a time, so the held request would stall every
        // other one; a cached pool lets them run side by side.
        own.setExecutor(Executors.newCachedThreadPool());
        own.createContext("/", exchange -> {
            // Only the first offset-10 request is held; a later one, such as the refreshed list
            // paging on, is answered at once with V titles.
            boolean second = exchange.getRequestURI().getPath().endsWith("/10/10")
                    && secondPages.incrementAndGet() == 1;
            try {
                if (second) {
                    release.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = tenVideos(second ? "Old" : "V").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the body is written and the exchange closed, so the test knows
            // the stale page has left the server.
            if (second) {
                sent.countDown();
            }
        });
        own.start();
        System.setProperty("api.base", "http://127.0.0.1:" + own.getAddress().getPort());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Fragment latest = main.getSupportFragmentManager().getFragments().get(1);
            final RecyclerView list = listOf(latest);
            waitFor(() -> count(list) == 10);
            list.scrollBy(0, 100000);
            waitFor(() -> requests().get(requests().size() - 1).endsWith("/10/10"));

            refresh(latest);
            waitFor(() -> count(list) >= 10);
            release.countDown();
            waitFor(() -> sent.getCount() == 0);
            // The sleep gives OkHttp time to deliver the Old page, and the looper pass applies
            // whatever it posted back.
            Thread.sleep(300);
            waitFor(() -> true);
            for (int i = 0; i < count(list); i++) {
                assertFalse(((VideoAdapter) list.getAdapter()).getItem(i).title.startsWith("Old"));
            }
            assertEquals("V10", ((VideoAdapter) list.getAdapter()).getItem(9).title);
        } finally {
            own.stop(0);
        }
    }

    /**
     * Any path ending in /0/10 gets ten videos and everything else, the category request included,
     * gets status false with a message, which shows as a toast. Latest's second page then gets
     * status false too, and scrolling again must neither request more nor change the ten items.
     */
    @Test
    public void falseStatusShowsCategoryMessageAndStopsListPaging() throws Exception {
        // Pages of ten on the first request, then status false.
        HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.endsWith("/0/10") ? tenVideos("V")
                    : "{\"status\":false,\"message\":\"Down for maintenance\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        System.setProperty("api.base", "http://127.0.0.1:" + own.getAddress().getPort());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> "Down for maintenance".equals(ShadowToast.getTextOfLatestToast()));

            final RecyclerView list = listOf(main.getSupportFragmentManager().getFragments().get(1));
            waitFor(() -> count(list) == 10);
            list.scrollBy(0, 100000);
            waitFor(() -> requests().size() == 3);
            scrollToEndAgain(list);
            assertEquals(3, requests().size());
            assertEquals(10, count(list));
        } finally {
            own.stop(0);
        }
    }
}
