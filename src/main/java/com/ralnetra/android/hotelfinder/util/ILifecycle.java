/*
 * Four lifecycle callbacks an implementer receives: start, stop, resume and pause.
 */
package com.ralnetra.android.hotelfinder.util;

public interface ILifecycle {
    void onStart();
    void onStop();
    void onResume();
    void onPause();
}
