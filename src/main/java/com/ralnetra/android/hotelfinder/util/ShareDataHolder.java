package com.ralnetra.android.hotelfinder.util;

import com.ralnetra.android.hotelfinder.constants.Const;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds a shareable title and message and notifies registered listeners when either changes.
 */
public class ShareDataHolder {
	//region fields
	private String mTitle;
	private String mMessage;
	//endregion fields
	
	//region C'tor
	/**
	 * Constructs a holder for the ShareData providing the title and its message. 
	 * @param title the title
	 * @param message the message
	 */	
	public ShareDataHolder(String title, String message){
		this.mTitle = title;
		this.mMessage = message;
	}
	//endregion C'tor
	//region set/get		
	/**
	 * sets the title and notifies listeners.
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.mTitle = title;
		notifyListeners();
	}
	/**
	 * @return the title
	 */
	public String getTitle(){
		return mTitle; 	
	}
	/**
	 * sets the message and notifies listeners.
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.mMessage = message;
		notifyListeners();
	}
	/**
	 * @return the message
	 */
	public String getMessage(){
		return mMessage;
	}
	//endregion set/get
	
	
	
	
	//region interface
	public interface IShareDataChangeListener {
		void shareDataChanged();
	}
		
	private final List<IShareDataChangeListener> mListeners = new LinkedList<IShareDataChangeListener>();
	
	/**
	 * Adds a listener if doesn't exist yet, so it can be notified to changes happen on the data set by the holder.
	 * @param listener The listener
	 */
	public void registerListener(IShareDataChangeListener listener) {
		synchronized (this) {
			// Duplicates are ignored, so each listener is called once per notification.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}
	
	/**
	 * Removes the listener from the notify list.
	 * @param listener The listener
	 */
	public void removeListener(IShareDataChangeListener listener) {
		synchronized (this) {
			mListeners.remove(listener);
		}
	}
	
	/**
	 * Jumps to the UI thread and notifies all the listeners.
	 */
	public void notifyListeners() {
		// Each setter posts its own callback; listeners run later on the handler's thread and see
		// the values current then, not at the change.
		Const.MAIN_HANDLER.post(new Runnable() {
			public void run() {
				// A copy is walked, so a listener may register or remove itself (or another) inside
				// shareDataChanged; those listed at the start are called.
				synchronized (ShareDataHolder.this) {
					for (IShareDataChangeListener listener : new ArrayList<IShareDataChangeListener>(mListeners)) {
						listener.shareDataChanged();
					}
				}
			}
		});
	}
	//endregion interface
}
