/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (UMeng social SDK 6.0, not on any registry):
 * the platforms the app logs in with and shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
