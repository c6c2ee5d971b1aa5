package com.vivo.mobilead.util;

import android.util.Log;

/**
 * Stand-in for the vivo ad SDK's logger, which is not rebuilt here: it writes to the Android log.
 */
public class VADLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
