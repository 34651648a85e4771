/*
 * Shows a hotel's images in a scrolling list and loads their bitmaps off the main thread. Rows are
 * added only when the show-images animation ends. Each row uses the image manager's in-memory
 * bitmap if there is one; otherwise it shows a blank bitmap or a placeholder and queues its row
 * view for two low-priority worker threads. Workers fetch the image for the index stored in the
 * row's holder and post the result back to the main looper. When the hide animation starts, the
 * workers are stopped, and the event listeners are registered in onStart and removed in onStop.
 */
package com.ralnetra.android.hotelfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.hotelfinder.detailscomponents.MelonImageManager;
import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class FragmentImages extends BaseFragment {

	private ImagesAdapter mAdapter;
	private View mListItemLayout;
	private MelonImageManager mImageManager;
	private ArrayList<Integer> mItemsList;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Both fields are assigned directly, so they must be non-null before getView or the show event
	 * runs, since both use mImageManager without a check.
	 */
	static FragmentImages newInstance(View listItemLayout, MelonImageManager imageManager) {
		FragmentImages frag = new FragmentImages();
		frag.mListItemLayout = listItemLayout;
		frag.mImageManager = imageManager;
		return frag;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView)inflater.inflate(R.layout.fragment_image_gallery, container, false);
		// The adapter keeps this same list as its data, so adding indices here and calling
		// notifyDataSetChanged is how rows appear.
		mItemsList = new ArrayList<Integer>();
		mAdapter = new ImagesAdapter(mItemsList);
		listView.setAdapter(mAdapter);
		return listView;
	}
	
	@Override
	protected void notifyViewPreDraw(ActivityMain mainActivity) {
		mainActivity.preDrawHotelDetailsImages(mListItemLayout);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventManager.registerListener(this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_END);
		EventManager.registerListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_START);
	}
	
	@Override
	public void notifyForEvent(EventType event, Bundle bundle) {
		switch(event) {
		case ANIMATION_SHOW_HOTEL_IMAGES_END : {
			// Appends every image index in order, so a manager holding 3 images yields rows for 0,
			// 1 and 2.
			int size = mImageManager.size();
			for(int i = 0; i < size; i++) {
				mItemsList.add(i);
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
		case ANIMATION_HIDE_HOTEL_IMAGES_START: {
			// Workers are created only with the adapter in createView, so after this no further
			// images load for this adapter.
			mAdapter.terminateWorkers();
			break;
		}
		default : {
			super.notifyForEvent(event, bundle);
		}
		}
	}
	
	@Override
	public void onStop() {
		EventManager.removeListener(this, EventType.ANIMATION_SHOW_HOTEL_IMAGES_END);
		EventManager.removeListener(this, EventType.ANIMATION_HIDE_HOTEL_IMAGES_START);
		super.onStop();
	}
	
	private class ImagesAdapter extends ArrayAdapter<Integer> {
		
		private final LayoutInflater mInflater = (LayoutInflater) Globals.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Two threads, each started in the adapter constructor.
		 */
		private Worker[] mWorkers = new Worker[2];
		/**
		 * Row views waiting for a load, guarded by their own monitor and shared by getView and
		 * both workers.
		 */
		private LinkedList<View> mPendingUpdateContainers = new LinkedList<View>();
		
		ImagesAdapter(ArrayList<Integer> data) {
			super(Globals.context, R.layout.hotel_details_images_item, data);
			int size = mWorkers.length;
			for(int i = 0; i < size; i++) {
				Worker worker = new Worker();
				worker.start();
				mWorkers[i] = worker;
			}
		}
		
		@Override
		public View getView(int position, View container, ViewGroup parent) {
			if(container == null) {
				container = createView(parent);
			}
			ViewHolder holder = (ViewHolder) container.getTag();
			int index = (Integer) getItem(position);
			holder.index = index;
			Bitmap memoryImage = mImageManager.memoryGet(index);
			if(memoryImage == null) {
				if(mImageManager.isCachedInFile(index)) {
					int height = mImageManager.getHeight(index);
					Bitmap blank = MelonBitmapFactory.createBlankBitmap(height);
					holder.photo.setImageBitmap(blank);
					holder.loading.setVisibility(View.GONE);
				} else { 
					holder.photo.setImageResource(R.drawable.details_image_placeholder);
					holder.loading.setVisibility(View.VISIBLE);
				}
				// Removing then re-adding moves a recycled view to the tail, so it is queued at
				// most once, and the worker reads its current index when it pops it.
				synchronized(mPendingUpdateContainers) {
					mPendingUpdateContainers.remove(container);
					mPendingUpdateContainers.add(container);
					// wake the first idle worker to load the queued image
					for (Worker worker : mWorkers) {
						// Only waiting workers need a notify; a busy worker checks the queue again
						// before it waits, so it will still find this entry.
						if(worker.getState() == Thread.State.WAITING) {
							synchronized(worker) {
								worker.notify();
								break;
							}
						}
					}
				}
			} else {
				setImage(holder, memoryImage);
			}
			return container;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public long getItemId(int position) {
			// The image index, which stays with its image when a row is removed.
			return getItem(position);
		}
		
		void terminateWorkers() {
			for(Worker worker : mWorkers) {
				worker.terminate();
			}
		}
		
		private View createView(ViewGroup parent) {
			View container = mInflater.inflate(R.layout.hotel_details_images_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.photo = (ImageView) container.findViewById(R.id.hotel_details_images_item_image);
			holder.loading = (TextView) container.findViewById(R.id.hotel_details_images_item_loading);
			container.setTag(holder);
			return container;
		}
		
		private void setImage(ViewHolder holder, Bitmap result) {
			holder.loading.setVisibility(View.GONE);
			holder.photo.setImageBitmap(result);
		}
		
		private class ViewHolder {
			ImageView photo;
			TextView loading;
			int index;
			
		}
		
		private class Worker extends Thread {
			
			/**
			 * Read by the worker loop and by each posted UIUpdater, and cleared by terminate.
			 */
			private boolean mActive = true;
			
			@Override
			public void run() {
				while(mActive) {
					ViewHolder holder = null;
					try {
						View container = null;
						int index = -1;
						// Pops under the queue lock but fetches outside it, so a slow image fetch
						// never blocks getView.
						synchronized(ImagesAdapter.this.mPendingUpdateContainers) {
							if(!ImagesAdapter.this.mPendingUpdateContainers.isEmpty()) {
								container = ImagesAdapter.this.mPendingUpdateContainers.pop();
								holder = (ViewHolder) container.getTag();
								index = holder.index;
							}
						}
						if(holder != null) {
							// Runs on this worker thread; a null result is passed on and makes the
							// updater drop the row.
							Bitmap image = mImageManager.get(index);
							// Skips posting once terminate has run, so nothing reaches the UI
							// after shutdown.
							if(mActive) {
								UIUpdater updater = new UIUpdater(image, holder, index);
								mHandler.post(updater);
							}
						} else {
							// Sleeps until getView queues a view or terminate wakes it.
							synchronized(this) {
								this.wait();
							}
						}
					} catch(Throwable t) {
						MelonLog.i("IMAGES", StringUtils.getStackTrace(t));
					}
				}
			}
			
			void terminate() {
				mActive = false;
				// A worker that is in the middle of a fetch is not woken; it finishes that pass
				// and then leaves the loop when it rechecks mActive.
				if(this.getState() == Thread.State.WAITING) {
					synchronized(this) {
						notify();
					}
				}
			}
			
			public Worker() {
				this.setPriority(Thread.MIN_PRIORITY);
			}
			
			private class UIUpdater implements Runnable {

				private final Bitmap mPhoto;
				private final ViewHolder mHolder;
				private final int mIndex;
				
				UIUpdater(Bitmap photo, ViewHolder holder, int index) {
					mPhoto = photo;
					mHolder = holder;
					mIndex = index;
				}

				@Override
				public void run() {
					// The holder may have been recycled while loading: if it was queued for index
					// 4 and now shows index 9, the index-4 bitmap is dropped.
					if(mActive && mHolder.index == mIndex) {
						if(mPhoto != null) {
							setImage(mHolder, mPhoto);
						} else {
							synchronized(mItemsList) {
								// indexOf boxes mIndex and searches by value, and remove then
								// takes a position, so the row holding that image index is removed
								// rather than the row at that position.
								int pos = mItemsList.indexOf(mIndex);
								if(pos >= 0 && pos < mItemsList.size()) {
									mItemsList.remove(pos);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
				
			}
		}
	}
}
