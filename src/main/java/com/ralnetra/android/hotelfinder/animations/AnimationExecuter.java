/*
 * Runs animation commands one at a time. schedule executes a command at once when none is current,
 * and otherwise appends it to a FIFO queue. notifyCommandEnd, called when the current command
 * finishes, clears it and starts the oldest queued command.
 */
package com.ralnetra.android.hotelfinder.animations;

import java.util.LinkedList;

class AnimationExecuter {
	// ***************************** //
	private static final LinkedList<Command> mPendingCommands = new LinkedList<Command>();
	private static Command mCurrentCommand = null;

	// ***************************** //
	private AnimationExecuter() {
	}

	static synchronized void schedule(Command command, Void... vd) {
		if (mCurrentCommand == null) {
			mCurrentCommand = command;
			// execute may call notifyCommandEnd synchronously, as FireEvent does; the lock is
			// reentrant, so the next queued command can start before schedule returns.
			mCurrentCommand.execute();
		} else {
			mPendingCommands.add(command);
		}
	}

	static synchronized void notifyCommandEnd() {
		mCurrentCommand = null;
		if (!mPendingCommands.isEmpty()) {
			mCurrentCommand = mPendingCommands.pollFirst();
			mCurrentCommand.execute();
		}
	}

	static synchronized boolean hasRunningCommand() {
		return mCurrentCommand != null;
	}
}
