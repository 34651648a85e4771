/*
 * Callback interface with one camera-change notification.
 */
package com.ralnetra.android.hotelfinder.map.implementation;

public interface IMapListener
{
	void onMapCameraChanged();
}
