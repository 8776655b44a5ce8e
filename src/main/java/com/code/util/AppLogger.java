/*
 * Writes debug log lines; String.valueOf turns a null message into the text "null".
 */
package com.code.util;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
