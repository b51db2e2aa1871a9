/* Stand-in for the Facebook SDK's app events: logs the install event it would send. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		// Only logs, whereas the Facebook SDK sends the activation event.
		Log.i("Facebook", "activateApp " + applicationId);
	}
}
