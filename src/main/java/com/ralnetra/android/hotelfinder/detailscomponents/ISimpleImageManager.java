/*
 * Contract for fetching a Bitmap by its integer position.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.graphics.Bitmap;

public interface ISimpleImageManager {

	Bitmap get(int index);

}
