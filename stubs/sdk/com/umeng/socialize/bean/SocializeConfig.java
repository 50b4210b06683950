// Stand-in for the Umeng social SDK (share and third-party sign-in): the platforms the share panel
// offers. The stand-in starts no SSO activity, so no request code belongs to a handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private List<SHARE_MEDIA> platforms = Arrays.asList(SHARE_MEDIA.values());

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = Arrays.asList(platforms);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	/**
	 * Dropped here; the Umeng SDK registers the handler.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
