/*
 * Callbacks for one image download, each told which URL it concerns.
 */
package com.ralnetra.android.hotelfinder.communication;

import android.graphics.Bitmap;

public interface ImageRequestListener {
	void imageDownloadFinished(Bitmap image, String imageUrl);
	void imageDownloadFailed(String imageUrl);
}
