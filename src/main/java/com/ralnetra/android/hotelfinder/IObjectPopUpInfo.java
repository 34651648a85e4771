/*
 * Declares one callback that receives a posted review's rating.
 */
package com.ralnetra.android.hotelfinder;

public interface IObjectPopUpInfo {
    void reviewPosted(double rating);
}
