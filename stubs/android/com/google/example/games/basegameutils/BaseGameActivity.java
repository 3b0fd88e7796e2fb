// Stand-in for the Play Games sample's BaseGameActivity (sign-in can't be had here): every start
// signs in at once with a local client and tells the activity.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {

	private final boolean debugLog;
	private GoogleApiClient client;

	protected BaseGameActivity(boolean debugLog) {
		this.debugLog = debugLog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		client = new GoogleApiClient();
		if (debugLog)
			Log.d("BaseGameActivity", "signed in");
		// Always succeeds at once, while real sign-in can fail.
		onSignInSucceeded();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client != null;
	}
}
