/*
 * Each overload takes data and a name prefix and returns at once; every body is empty.
 */
package com.ralnetra.android.hotelfinder.util;

import android.graphics.Bitmap;

public class Dump {
    public static void dumpToDownloadDir(String string, String prefix) {
    }

    public static void dumpToDownloadDir(Bitmap bitmap, String prefix) {
    }

    private static void dumpToDownloadDir(byte[] data, String prefix) {
    }
}
