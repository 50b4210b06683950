// Stand-in for the Umeng social SDK (share and third-party sign-in): a platform's sign-in handler.
// The stand-in signs in locally, so adding a handler or passing it a result changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
