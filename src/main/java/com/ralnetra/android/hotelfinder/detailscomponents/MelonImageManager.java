/*
 * Supplies bitmaps for an ordered list of image URLs through three tiers: an in-memory LRU cache
 * sized in kilobytes, PNG files under the app cache directory, and a SyncImageRequest per image.
 * get tries each tier in turn and copies whatever it finds into the faster tiers. saveImage
 * records each written file and its bitmap height in maps keyed by index. Every fetched or added
 * bitmap passes through the ImageAdjuster first. The first instance created in the process empties
 * the shared cache directory, and free or clearCache drop cached copies while keeping URLs and
 * heights.
 */
package com.ralnetra.android.hotelfinder.detailscomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.ralnetra.android.hotelfinder.communication.SyncImageRequest;
import com.ralnetra.android.hotelfinder.constants.Const;
import com.ralnetra.android.hotelfinder.globals.Globals;
import com.ralnetra.android.hotelfinder.logger.MelonLog;
import com.ralnetra.android.hotelfinder.util.Device;
import com.ralnetra.android.hotelfinder.util.MelonBitmapFactory;
import com.ralnetra.android.hotelfinder.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class MelonImageManager implements ISimpleImageManager {
    private static final String TAG = MelonImageManager.class.getSimpleName();
    private static final String CACHE_SUB_DIR = "image_manager_content";
    private final static int QUALITY = 90;
    /**
     * Counts the instances created in the process. The count becomes each instance's id, which
     * prefixes its cache file names so that files of different instances are kept apart.
     */
    private static int mCreatedInstances = 0;
    private final int mInstanceId;
    
    /**
     * Keys run from 0 to size-1 in insertion order. When the server reports an image missing, its
     * value is set to null, so the key and the size stay the same.
     */
    private final TreeMap<Integer, String> mImageURLs;
    private Bitmap mInitial = null;
    /**
     * Index of mInitial, or -1 while no initial image is set.
     */
    private int    mInitialIndex = -1;
    
    private final IndexedBitmapLruCache mMemCache;
    /**
     * Maps an index to the PNG file saveImage wrote for it. An index only gets an entry when its
     * save succeeded.
     */
    private final TreeMap<Integer, File> mCached;
    /**
     * Bitmap height in pixels per index, filled on save or add. clearCache keeps it, so getHeight
     * still answers after the files are gone.
     */
    private final TreeMap<Integer, Integer> mHeight;
    /**
     * Position used by next(). It starts at 0, so the first next() returns index 1 when there are
     * two or more URLs.
     */
    private int mIndex;
    
    /**
     * Each successful save resets this to 0. Once it reaches Const.IMAGE_MANAGER_CACHE_FAIL_LIMIT,
     * get stops writing network results to disk. The constructor, addImage, loadInitialImage and
     * loadCache call saveImage without this check.
     */
    private int mFailedSavesInRow = 0;
    
    private final ImageAdjuster mAdjuster;
    
    /**
     * Its result replaces the fetched or added bitmap in memory, on disk and in the recorded
     * height.
     */
    public interface ImageAdjuster {
    	Bitmap adjust(Bitmap source);
    }
    
    /**
     * The default adjuster scales each bitmap to the device's screen width in pixels.
     */
    public MelonImageManager(List<String> imageURLs) {
    	this(imageURLs, new ImageAdjuster() {
			
			@Override
			public Bitmap adjust(Bitmap source) {
				final int screenWidth = Device.getScreenWidthPixels();
				return MelonBitmapFactory.scaleToWidth(source, screenWidth);
			}
		});
    }
    
    public MelonImageManager(List<String> imageURLs, ImageAdjuster adjuster) {
    	mAdjuster = adjuster;
    	mInstanceId = mCreatedInstances++;
    	// Only the first instance in the process deletes the files in the cache directory, so
    	// later instances do not wipe files that earlier ones still list in mCached.
    	if (mInstanceId == 0) {
    		performSanitaryCacheCleanUp();
    	}
    	mImageURLs = new TreeMap<Integer, String>();
    	final int size = imageURLs.size();
        for (int i = 0; i < size; i++) {
        	mImageURLs.put(i, imageURLs.get(i));
        }
        mCached = new TreeMap<Integer, File>();
        mHeight = new TreeMap<Integer, Integer>();
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes, the unit that sizeOf
        // reports. The limit and the item sizes therefore compare directly. Example: a 64 MB heap
        // gives 65536 KB and a 4096 KB cache.
        final int maxMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
        
        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMem / 16;
        mMemCache = new IndexedBitmapLruCache(cacheSize);
    }
    
    /**
     * Seeds index 0 with an already loaded bitmap so it is available without a request. The bitmap
     * is adjusted before it is stored in memory and on disk.
     */
    public MelonImageManager(String firstURL, Bitmap initial) {
        this(Arrays.asList(firstURL));
        mInitial = mAdjuster.adjust(initial);
        mInitialIndex = 0;
        mHeight.put(0, mInitial.getHeight());
        mMemCache.put(0, mInitial);
        saveImage(0, mInitial);
    }
    
	public int size() {
    	return mImageURLs.size();
    }
    
    public boolean isCachedInFile(int position) {
    	return mCached.get(position) != null;
    }
    
    public Bitmap memoryGet(int position) {
    	return mMemCache.get(position);
    }
    
    /**
     * Tries the URLs in order until one loads. The first success becomes the initial image and is
     * cached in memory and on disk. If every request fails, mInitial and mInitialIndex keep their
     * previous values.
     */
    public void loadInitialImage() {
    	final int size = mImageURLs.size();
        for (int i = 0; i < size; i++) {
        	final Bitmap bitmap = syncLoadImage(i);
        	if (bitmap != null) {
                mInitial = bitmap;
                mInitialIndex = i;
                mMemCache.put(i, bitmap);
                saveImage(i, bitmap);
                break;
        	}
        }
    }
    
    public Bitmap getInitialImage() {
    	return mInitial;
    }
    
    /**
     * Checks memory first, then the cache file, then the network. A file hit is only put back into
     * memory. A network hit is also written to disk while caching is enabled. Returns null when
     * all three fail, including for an index with no URL.
     */
    @Override
	public Bitmap get(int index) {
    	Bitmap bitmap = mMemCache.get(index);
    	if (bitmap == null) {
    		bitmap = getCachedImage(index);
    		if (bitmap == null) {
    			bitmap = syncLoadImage(index);
    			if (bitmap != null) {
    				mMemCache.put(index, bitmap);
    				if (isCachingEnabled()) {
    					saveImage(index, bitmap);
    				}
    			}
    		} else {
    			mMemCache.put(index, bitmap);
    		}
    	}
    	
    	return bitmap;
    }
    
    /**
     * Returns 0 for an index whose bitmap was never saved or added.
     */
    public int getHeight(int index){
    	int height = 0;
    	if (mHeight.containsKey(index)){
    		// heights are stored per saved index, so an index may be missing
    		final Integer storedHeight = mHeight.get(index);
    		if (storedHeight != null) {
    			height = storedHeight;
    		}
    	}
		return height;
    	
    }

    /**
     * URLs and heights survive this call, so a later get fetches the image again and saves a new
     * file.
     */
    void clearCache() {
    	mMemCache.evictAll();
    	for (final File file : mCached.values()) {
    		if (file != null) {
    			file.delete();
    		}
    	}
    	mCached.clear();
    }
    
    
    /**
     * Setting mIndex to -1 makes the next call to next() return index 0.
     */
    public void free(){
    	clearCache(); 
    	mInitial=null;
    	mIndex = -1;
    	
    }



	/**
	 * Returns null for an index past the end, a URL already set to null, or a request that yields
	 * no bitmap.
	 */
	private Bitmap syncLoadImage(int index) {
		String imageURL = null;
    	Bitmap bitmap = null;
    	if (mImageURLs.size() > index) {
    		imageURL = mImageURLs.get(index);
    	}
    	if (imageURL != null) {
    		final SyncImageRequest imageRequest = new SyncImageRequest(imageURL);
    		bitmap = imageRequest.send();
    		if (bitmap != null) {
    			// Only a bitmap that loaded successfully is adjusted.
    			if (mAdjuster != null)
    				bitmap = mAdjuster.adjust(bitmap);
    		} else if (imageRequest.isNotFound()) {
    			// no longer exists - should never be checked again.
    			mImageURLs.put(index, null);
    		}
    	}
    	return bitmap;
	}
    
    /**
     * @return true while fewer than five saves in a row have failed
     */
    private boolean isCachingEnabled() {
    	return (mFailedSavesInRow < Const.IMAGE_MANAGER_CACHE_FAIL_LIMIT);
    }
    
    /**
     * Writes the file as "<instanceId>_<index>" in the cache subdirectory; for example, instance 2
     * and index 5 give "2_5". PNG is lossless, so QUALITY does not change the output. Any
     * exception counts as one failed save and records nothing for the index. A missing or
     * uncreatable directory is neither counted nor recorded.
     */
    private void saveImage(int index, Bitmap bitmap) {
    	FileOutputStream fos = null;
    	final File cacheDir = getImageManagerSaveDir();
    	if (cacheDir != null) {
    		try {
	    		if (cacheDir.exists() || cacheDir.mkdirs()) {
	    			final File fileName = new File(cacheDir, mInstanceId + "_" + index);
	    			fos = new FileOutputStream(fileName);
	    			bitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, fos);
	    			// Closing the stream before recording the file means mCached only lists files
	    			// whose write and close both completed.
	    			fos.close();
	    			mCached.put(index, fileName);
	    			mHeight.put(index, bitmap.getHeight());
	    			mFailedSavesInRow = 0;
	    		}
    		} catch (Throwable th) {
    			MelonLog.i(TAG, StringUtils.getStackTrace(th));
    			mFailedSavesInRow += 1;
    			if (fos != null) {
    				try {
    					fos.close();
    				} catch (Throwable ignored) {
    					// the failed save has already been counted
    				}
    			}
    		}
    	}
	}
    
    /**
     * Deletes the files directly inside the cache subdirectory, whichever instance or earlier run
     * wrote them.
     */
    private void performSanitaryCacheCleanUp() {
		final File cacheDir = getImageManagerSaveDir();
    	if ((cacheDir != null) && cacheDir.exists()) {
    		final File[] cachedFiles = cacheDir.listFiles();
    		for (File cachedFile : cachedFiles) {
    			cachedFile.delete();
    		}
    	}
	}
    
    /**
     * Returns the subdirectory inside the app cache directory without creating it; saveImage
     * creates it when needed.
     */
    private File getImageManagerSaveDir() {
    	File cacheDir = null;
    	final Context context = Globals.context;
    	final File systemCacheDir = context.getCacheDir(); 
		if (systemCacheDir != null) {
			cacheDir = new File(systemCacheDir, CACHE_SUB_DIR);
		}
		return cacheDir;
	}
    
    /**
     * Decodes the file written for this index, or returns null when the index was never saved.
     */
    private Bitmap getCachedImage(int position) {
    	Bitmap bitmap = null;
    	if (mCached.containsKey(position)) {
	    	final File cachedFile = mCached.get(position);
	    	if (cachedFile != null) {
	    		bitmap = MelonBitmapFactory.decodeFile(cachedFile);
	    	}
    	}
    	return bitmap;
    }
    
    /**
     * Wraps to 0 after the last index. For example, with three URLs and a start of 0, it yields 1,
     * 2, 0, 1.
     */
    private int nextIndex() {
        mIndex++;
        if (mIndex >= mImageURLs.size()) {
        	mIndex = 0;
        }
        return mIndex;
    }

    /**
     * LRU Cache of Bitmap objects.
     */
    private class IndexedBitmapLruCache extends LruCache<Integer, Bitmap> {

		public IndexedBitmapLruCache(int maxSizeKb) { 
    		super(maxSizeKb);
		}
		
	    /**
	     * Measure item size in kilobytes rather than units which is more practical
	     * for a bitmap cache
	     */
		@TargetApi(12)
		@Override
		protected int sizeOf(Integer key, Bitmap bitmap) {
	    	// getByteCount needs API 12, so older versions compute the size as row bytes times
	    	// height. A bitmap 720 wide, 1080 high at 4 bytes per pixel counts as 2880 * 1080 /
	    	// 1024 = 3037 KB.
	    	if (Build.VERSION.SDK_INT < 12) {
	    		return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	    	} else {
	    		return bitmap.getByteCount() / 1024;
	    	}
	    }
    }

    /**
     * Adds an already loaded image under the given URL so that it does not
     * have to be loaded again.
     * @param image
     * @param overrideURL
     */
	public void addImage(Bitmap image, String overrideURL) {
		if (mAdjuster != null)
			image = mAdjuster.adjust(image);
		// Keys are contiguous from 0, so the current size is the next free key.
		final int nextIndex = mImageURLs.size();
		mImageURLs.put(nextIndex, overrideURL);
		mHeight.put(nextIndex, image.getHeight());
		mMemCache.put(nextIndex, image);
		saveImage(nextIndex, image);
	}

	/**
     * Advances to the next index, wrapping around, and returns its image.
     *
     * @return the image at the next index, or null if it could not be loaded
     */
    Bitmap next() {
    	
    	final int nextIndex = nextIndex();
    	final Bitmap bitmap = get(nextIndex);

        return bitmap;
    }

	/**
	 * Puts the initial image back into memory and on disk, for example after clearCache. It does
	 * nothing after free has set mInitial to null.
	 */
	void loadCache() {
		if (mInitial != null) {
			mMemCache.put(mInitialIndex, mInitial);
			saveImage(mInitialIndex, mInitial);
		}
	}
}
