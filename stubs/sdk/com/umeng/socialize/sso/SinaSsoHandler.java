// Stand-in for the Umeng social SDK (share and third-party sign-in): the Sina Weibo sign-in handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
