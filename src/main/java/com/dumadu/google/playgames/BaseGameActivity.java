/*
 * Ties a game-services client to the activity's lifecycle. The client is built in onCreate,
 * connected on every start and disconnected on every stop, so onCreate must run before any other
 * call. The activity is also the client's connection and failure callback, and it turns those
 * callbacks into the abstract onSignInSucceeded and onSignInFailed hooks. beginUserInitiatedSignIn
 * just connects again.
 */
package com.dumadu.google.playgames;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/* Activity that signs in to game services while it is started */
public abstract class BaseGameActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private GoogleApiClient mApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApiClient = new GoogleApiClient.Builder(this, this, this).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mApiClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public void beginUserInitiatedSignIn() {
		mApiClient.connect();
	}

	public void onConnected(Bundle connectionHint) {
		onSignInSucceeded();
	}

	public void onConnectionFailed() {
		onSignInFailed();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
