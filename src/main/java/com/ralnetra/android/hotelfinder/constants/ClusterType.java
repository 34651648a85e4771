package com.ralnetra.android.hotelfinder.constants;

/*
 * Enum with types of clusters.
 */
public enum ClusterType {
    /**
     * The mixed values name their colours in GREEN, BLUE, RED order. That gives 7 values, one for
     * each non-empty mix of 3 colours.
     */
    GREEN,
    BLUE,
    RED,
    GREEN_BLUE,
    GREEN_RED,
    BLUE_RED,
    GREEN_BLUE_RED
}
