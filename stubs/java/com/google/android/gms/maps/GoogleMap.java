// Stand-in for Google Play Services maps: a map that draws no tiles. It keeps the camera, the
// markers and the app's listeners. A camera move is instant; the camera-change listener hears of
// it once, through the main looper. Taps are methods a test calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final int[] mPadding = new int[4];
	private View mView;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0.0, 0.0), Projection.MIN_ZOOM);
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMapClickListener mOnMapClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	GoogleMap(View view) {
		mView = view;
	}

	/** SupportMapFragment hands over each view it makes; the map keeps its state across them. */
	void setView(View view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		mPadding[0] = left;
		mPadding[1] = top;
		mPadding[2] = right;
		mPadding[3] = bottom;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/**
	 * Sets the new camera at once (durationMs is not played out). The listener is told of the
	 * final position on the main thread, after this returns; then callback.onFinish if given.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		final CameraPosition position = update.apply(mCamera, getProjection());
		mCamera = position;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(position);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/** Worked out from the view's size, or from the display's while the view has none yet. */
	public Projection getProjection() {
		DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
		int width = mView.getWidth();
		int height = mView.getHeight();
		if (width == 0 || height == 0) {
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		return new Projection(mCamera, width, height, mPadding.clone(), 256.0 * metrics.density);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, mMarkers);
	}

	// Not in the real API: what a test uses to look at the map and tap it.

	/** The markers added and not removed, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/**
	 * A tap on a marker that is on the map. Only the app's listener acts: the stand-in has no
	 * default move or info window for a click the listener does not consume.
	 */
	public void clickMarker(Marker marker) {
		if (mMarkers.contains(marker) && mOnMarkerClickListener != null) {
			mOnMarkerClickListener.onMarkerClick(marker);
		}
	}

	public void clickMap(LatLng point) {
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(point);
		}
	}
}
