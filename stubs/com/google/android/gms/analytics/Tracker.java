/* Stand-in for the analytics SDK's tracker: logs what it would report. */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {
	public void enableAutoActivityTracking(boolean enabled) {
		Log.i("Analytics", "auto activity tracking " + enabled);
	}
}
