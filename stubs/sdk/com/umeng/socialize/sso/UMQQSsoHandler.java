// Stand-in for the Umeng social SDK (share and third-party sign-in): the QQ sign-in handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	/**
	 * appId and appKey are ignored here; the Umeng SDK signs in to QQ with them.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
