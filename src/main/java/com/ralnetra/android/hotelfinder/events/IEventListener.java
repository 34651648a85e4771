/*
 * EventManager calls this with each fired event type and its Bundle.
 */
package com.ralnetra.android.hotelfinder.events;

import android.os.Bundle;

public interface IEventListener {

    public void notifyForEvent(final EventType pEventType, final Bundle pData);

}
