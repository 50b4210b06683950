// Stand-in for the Getui push SDK: initialize only notes that push was started; no messages come.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();
	private boolean initialized;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}
}
