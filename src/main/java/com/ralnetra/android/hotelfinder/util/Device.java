/*
 * Caches the screen size in pixels once, when the class loads, using Globals.context. It also
 * wraps the input method service to show or hide the soft keyboard.
 */
package com.ralnetra.android.hotelfinder.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralnetra.android.hotelfinder.globals.Globals;

public class Device {
    private static final int screenWidthPixels;
    private static final int screenHeightPixels;

    static {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) Globals.context.getSystemService(Context.WINDOW_SERVICE);
        // The values are static finals read here, so they reflect the display as it was at class
        // load.
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidthPixels = metrics.widthPixels;
        screenHeightPixels = metrics.heightPixels;
    }

    public static int getScreenWidthPixels() {
        return screenWidthPixels;
    }

    public static int getScreenHeightPixels() {
        return screenHeightPixels;
    }

    /**
     * Show the software keyboard if not visible.
     */
    public static void showSoftKeyboard() {
        ((InputMethodManager) Globals.context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Hide the software keyboard if visible.
     */
    public static void hideSoftKeyboard(final View focusedView) {
        InputMethodManager imm = (InputMethodManager) Globals.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token names the window whose keyboard is hidden, so the view needs to
        // be attached to a window.
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
}
