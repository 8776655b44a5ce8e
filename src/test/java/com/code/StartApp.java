/*
 * Drives the app end to end under Robolectric against an in-process API server. It runs the
 * splash, rebuilds the main screen from the intent the splash started, switches to the second tab,
 * and then opens a video screen. settle() alternates simulated main-looper time with real sleeps,
 * so that answers from background threads can post back and animations can finish. printLists()
 * walks the view tree and prints each list it finds, and save() draws a root view into a bitmap.
 * The server is stopped in a finally block, so its port is released even when a screen throws.
 */
package com.code;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiStubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-in API server, launches
 * SplashActivity under Robolectric, follows it to the main screen and opens the first video,
 * printing what each screen shows and saving PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Runs main-looper tasks due within one second of simulated time, so the splash's
            // start of the next screen is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Reusing the splash's own intent gives MainActivity whatever extras the splash put on
            // it.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle();

            System.out.println("Screen: " + main.getTitle());
            TabLayout tabs = main.tab_layout;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + tabs.getTabAt(i).getText());
            }
            printLists(main.getWindow().getDecorView());
            save(main.getWindow().getDecorView(), "main-screen.png");

            // Index 1 is the second page of the pager, saved as the latest tab.
            main.pager.setCurrentItem(1);
            settle();
            save(main.getWindow().getDecorView(), "latest-tab.png");

            // The id must fall within 1..25 of the server's data; any other id gets a status-false
            // answer instead of a video.
            Intent video = new Intent(main, VideoDetailActivity.class).putExtra("videoId", "25");
            VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, video).setup().get();
            settle();
            // tvTitle holds the title from the detail answer only after settle() has let the
            // request finish.
            System.out.println("Screen: " + detail.getTitle() + ", video title: " + detail.tvTitle.getText());
            printLists(detail.getWindow().getDecorView());
            save(detail.getWindow().getDecorView(), "video-screen.png");
        } finally {
            server.stop();
        }
    }

    /** Lets network answers arrive and animations run to their end. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 100 ms come to about 3 s of both simulated and real time. The simulated
        // time runs posted work and animations, and the real sleep lets network threads complete.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void printLists(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Each row must either be a TextView itself or contain a view with id tvTitle.
                TextView text = row instanceof TextView ? (TextView) row : row.findViewById(com.fun.funny.indian.videostatus.R.id.tvTitle);
                rows.append(i == 0 ? "" : " | ").append(text.getText());
            }
            // The adapter count covers every item, while the rows cover only attached children. A
            // list of 13 items may therefore show fewer.
            System.out.println("List of " + list.getAdapter().getItemCount() + " items, showing: " + rows);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printLists(group.getChildAt(i));
            }
        }
    }

    private static void noLayoutAnimation(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setLayoutAnimation(null);
            for (int i = 0; i < group.getChildCount(); i++) {
                noLayoutAnimation(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // The root must already be laid out, because Bitmap.createBitmap rejects a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn outside the window's frame loop, the drawing time never advances, so a list's
        // layout animation would stay at its first, transparent frame: take it off for the picture.
        noLayoutAnimation(root);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for FileOutputStream to open the file.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
