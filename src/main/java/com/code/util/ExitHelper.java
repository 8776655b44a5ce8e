package com.code.util;

import android.os.SystemClock;

/**
 * startExitTimer opens a window of the given length in which canExit() is true.
 */
public class ExitHelper {

    private static long exitUntil;

    public static void startExitTimer(long ms) {
        exitUntil = SystemClock.uptimeMillis() + ms;
    }

    public static boolean canExit() {
        return SystemClock.uptimeMillis() < exitUntil;
    }
}
