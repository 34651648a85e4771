// Stand-in for the Facebook SDK: app-event analytics, which send nothing here.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }
}
