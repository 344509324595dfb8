/*
 * Stand-in for com.umeng.socialize.PlatformConfig (UMeng social SDK 6.0, not on any registry):
 * the app id and key of each platform. A platform without them cannot log in or share.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> sConfigs = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    public static synchronized void setWeixin(String id, String secret) {
        put(new String[]{id, secret}, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static synchronized void setQQZone(String id, String key) {
        put(new String[]{id, key}, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    public static synchronized void setSinaWeibo(String key, String secret) {
        put(new String[]{key, secret}, SHARE_MEDIA.SINA);
    }

    private static void put(String[] config, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA p : platforms) {
            sConfigs.put(p, config);
        }
    }

    /** The platform's app id, or null when it is not configured. */
    static synchronized String appId(SHARE_MEDIA platform) {
        String[] c = platform == null ? null : sConfigs.get(platform);
        return c == null || c[0] == null || c[0].length() == 0 ? null : c[0];
    }
}
