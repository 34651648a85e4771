package com.ralnetra.android.hotelfinder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
