/*
 * Base for queued animation steps: execute starts the work, setArgs optionally takes the arguments
 * passed to back(), and ident tags a command for back-stack searches, null when untagged.
 */
package com.ralnetra.android.hotelfinder.animations;

abstract class Command {
	final AnimationIdent ident;

	// ***************************** //
	Command(AnimationIdent ident) {
		this.ident = ident;
	}

	Command() {
		this(null);
	}

	abstract void execute();

	void setArgs(Object... args) {
	}
}
