// Stand-in for the Umeng social SDK (share and third-party sign-in): what is shared to Sina Weibo.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends ShareContent {

	public SinaShareContent() {
		super(SHARE_MEDIA.SINA);
	}
}
