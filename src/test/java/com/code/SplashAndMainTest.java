/*
 * Checks, on the main looper's clock, that the splash opens the main screen one second after start
 * when online, and otherwise shows a no-connection dialog with a recheck loop; then main's three
 * tabs and their sort types, its launch count and the two-press exit. idleFor advances that clock,
 * so delayed posts fire without real waiting.
 */
package com.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.code.fragment.CategoryFragment;
import com.code.fragment.VideoFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SplashAndMainTest extends AppTest {

    /**
     * Masking with both flags gives 0 for a plain start and CLEAR_TOP when both are set.
     */
    private static final int CLEAR_TOP = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * One MobileAds log line shows ads are started once when online. At 900 ms nothing has
     * started; at 1000 ms main starts without the clear-top flags, since a freshly built activity
     * is its task's root, and the splash finishes.
     */
    @Test
    public void splashWithConnectionStartsAdsAndOpensMainAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());

        idleFor(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getFlags() & CLEAR_TOP);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashThatIsNotTaskRootOpensMainWithClearTop() {
        // Built with create() only and marked as not the task root before the second passes, so
        // the root check is made when main is launched, not at creation.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        shadowOf(splash).setIsTaskRoot(false);

        idleFor(1000);
        assertEquals(CLEAR_TOP, shadowOf(splash).getNextStartedActivity().getFlags() & CLEAR_TOP);
        assertTrue(splash.isFinishing());
    }

    private SplashActivity splashWithoutConnection() {
        // With no active network info the connection check fails; the idle runs what creation
        // posted, so the dialog is showing when this returns.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void noConnectionDialogEnableOpensWifiSettingsAndMainOpensOnceConnected() {
        // Saved before it is cleared so it can be put back later.
        NetworkInfo connected = connectivity().getActiveNetworkInfo();
        SplashActivity splash = splashWithoutConnection();
        assertTrue(ShadowLog.getLogsForTag("MobileAds").isEmpty());

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No connection", dialog.getTitleView().getText().toString());
        assertEquals(splash.getString(com.fun.funny.indian.videostatus.R.string.connection_not_available),
                dialog.getContentView().getText().toString());
        assertEquals("Enable", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        // Back from settings still offline: it keeps checking every second.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idleFor(10000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Once the network is back, main opens within two seconds and the splash finishes.
        shadowOf(connectivity()).setActiveNetworkInfo(connected);
        idleFor(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Cancel finishes the splash at once. After Enable with no network it is still open at 31,900
     * ms of looper time and finished at 32,100 ms, without ever starting main, so the limit falls
     * within 100 ms of 2,000 + 30 × 1,000 = 32,000 ms.
     */
    @Test
    public void noConnectionFinishesOnCancelOrAfterThirtyChecks() {
        SplashActivity cancelled = splashWithoutConnection();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(cancelled.isFinishing());

        SplashActivity splash = splashWithoutConnection();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idleFor(2000 + 30 * 1000 - 100);
        assertFalse(splash.isFinishing());
        idleFor(200);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Tab order is Category, Latest, Popular, and the Latest and Popular pages are told apart by a
     * type argument holding MainActivity's sort constants. One launch leaves launches at 1 in the
     * rate_dialog preferences.
     */
    @Test
    public void mainShowsCategoryLatestPopularTabsAndAsksForRating() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(3, main.tab_layout.getTabCount());
        assertEquals("Category", main.tab_layout.getTabAt(0).getText().toString());
        assertEquals("Latest", main.tab_layout.getTabAt(1).getText().toString());
        assertEquals("Popular", main.tab_layout.getTabAt(2).getText().toString());
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof CategoryFragment);
        assertTrue(pages.get(1) instanceof VideoFragment);
        assertEquals(MainActivity.latestSortType, pages.get(1).getArguments().getInt("type"));
        assertEquals(MainActivity.popularSortType, pages.get(2).getArguments().getInt("type"));
        // The rate prompt (stand-in) counted this launch.
        assertEquals(1, main.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).getInt("launches", 0));
    }

    /**
     * The first press only toasts. At 2,100 ms the two-second window has lapsed, so the second
     * press toasts again instead of exiting; a third press 1,000 ms later falls inside the new
     * window and finishes main.
     */
    @Test
    public void backTwiceWithinTwoSecondsLeavesMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        idleFor(2100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        idleFor(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
