package com.ralnetra.android.hotelfinder.logger;

/**
 * Logs and reports every uncaught exception, then hands it on to the default handler that was in
 * place before this one, which ends the process as usual.
 */
public class MelonUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UNCAUGHT_EXCEPTION";
	
	/**
	 * Created on the first getInstance() call, before any caller can install it, so the handler it
	 * captures is never itself; later calls return the same instance and capture nothing new.
	 */
	private static final MelonUncaughtExceptionHandler INSTANCE = new MelonUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
	
	private final Thread.UncaughtExceptionHandler mPreviousHandler;
	
	
	public static MelonUncaughtExceptionHandler getInstance() {
		return INSTANCE;
	}
	
	
	private MelonUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
		mPreviousHandler = previousHandler;
	}
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MelonLog.e(TAG, "Uncaught exception in thread " + thread.getName() + ": " + ex.getMessage(), ex);
		// Sent on a thread of its own, so it may not finish before the process ends.
		RemoteLogger.log(ex, ex.getCause(), thread.getName());
		
		if (mPreviousHandler != null) {
			mPreviousHandler.uncaughtException(thread, ex);
		}
	}
}
