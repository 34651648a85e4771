/*
 * A back-stack command with no animation: execute fires the stored event and reports completion at
 * once, so the executer moves straight to the next queued command.
 */
package com.ralnetra.android.hotelfinder.animations;

import com.ralnetra.android.hotelfinder.events.EventManager;
import com.ralnetra.android.hotelfinder.events.EventType;

class FireEvent extends Command {
	// ***************************** //
	private final EventType mEventType;

	// ***************************** //
	FireEvent(EventType eventType) {
		mEventType = eventType;
	}

	@Override
	void execute() {
		EventManager.fireEvent(mEventType);
		AnimationExecuter.notifyCommandEnd();
	}
}
