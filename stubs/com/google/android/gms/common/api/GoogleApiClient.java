/* Stand-in for the game services' client: signs in when the device has a network, else fails. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed();
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context, ConnectionCallbacks callbacks,
				OnConnectionFailedListener failed) {
			client.context = context;
			client.callbacks = callbacks;
			client.failed = failed;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	/* Best score of each leaderboard, as the service keeps it */
	public final Map<String, Long> scores = new HashMap<String, Long>();
	private Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failed;

	/**
	 * Signs in only when a network is up at call time, with none of the account or consent steps
	 * of Play services.
	 */
	public void connect() {
		final boolean online = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i("GameServices", online ? "signed in" : "sign-in failed");
				if (online)
					callbacks.onConnected(null);
				else
					failed.onConnectionFailed();
			}
		});
	}

	public void disconnect() {
		Log.i("GameServices", "disconnected");
	}
}
