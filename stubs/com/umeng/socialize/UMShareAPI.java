/*
 * Stand-in for com.umeng.socialize.UMShareAPI (UMeng social SDK 6.0, not on any registry). There
 * are no platform client apps here: a configured platform (PlatformConfig) counts as installed
 * and plays the client's part. As the clients do, it answers the starting Activity through its
 * onActivityResult (request code REQUEST_CODE), which the app passes on to onActivityResult here;
 * that completes the listener. An authorisation gives the platform's uid/openid (and unionid for
 * WeChat), the user info gives name, picture and gender in the platform's keys, and a share of
 * some content completes. The ids are fixed per platform and app id.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    static final int REQUEST_CODE = 5650;

    private static UMShareAPI sInstance;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /** The one request waiting for its activity result: a UMAuthListener or a UMShareListener. */
    private Object mListener;
    private SHARE_MEDIA mPlatform;
    private int mAction;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return PlatformConfig.appId(platform) != null;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String id = id(platform, "open");
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", id);
        data.put("uid", id);
        data.put("access_token", id(platform, "token"));
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            data.put("unionid", id(platform, "union"));
        }
        start(activity, platform, UMAuthListener.ACTION_AUTHORIZE, listener, data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String id = id(platform, "open");
        String name = platform.name().toLowerCase() + "_" + id.substring(0, 6);
        String picture = "http://localhost:" + System.getProperty("bleswiping.server.port", "18080")
                + "/avatar/" + id + ".png";
        Map<String, String> data = new HashMap<String, String>();
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            data.put("openid", id);
            data.put("unionid", id(platform, "union"));
            data.put("nickname", name);
            data.put("headimgurl", picture);
            data.put("sex", "1");
        } else {
            data.put("uid", id);
            data.put("screen_name", name);
            data.put("profile_image_url", picture);
            data.put("gender", "男");
        }
        start(activity, platform, UMAuthListener.ACTION_GET_PROFILE, listener, data);
    }

    void share(ShareAction action) {
        boolean content = action.title != null || action.text != null || action.targetUrl != null
                || (action.media != null && action.media.getFile() != null && action.media.getFile().exists());
        if (!content) {
            fail(action.platform, 0, action.listener, new IllegalArgumentException("nothing to share"));
            return;
        }
        start(action.activity, action.platform, 0, action.listener, new HashMap<String, String>());
    }

    /** Completes the waiting request from the result the platform gave its Activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object listener;
        synchronized (this) {
            if (requestCode != REQUEST_CODE || mListener == null) {
                return;
            }
            listener = mListener;
            mListener = null;
        }
        boolean ok = resultCode == Activity.RESULT_OK;
        if (listener instanceof UMShareListener) {
            if (ok) {
                ((UMShareListener) listener).onResult(mPlatform);
            } else {
                ((UMShareListener) listener).onCancel(mPlatform);
            }
            return;
        }
        UMAuthListener auth = (UMAuthListener) listener;
        if (!ok) {
            auth.onCancel(mPlatform, mAction);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, extras.getString(key));
            }
        }
        auth.onComplete(mPlatform, mAction, map);
    }

    private void start(final Activity activity, SHARE_MEDIA platform, int action, Object listener,
                       Map<String, String> result) {
        if (PlatformConfig.appId(platform) == null) {
            fail(platform, action, listener, new IllegalStateException(platform + " is not configured"));
            return;
        }
        synchronized (this) {
            mListener = listener;
            mPlatform = platform;
            mAction = action;
        }
        final Intent data = new Intent();
        for (Map.Entry<String, String> e : result.entrySet()) {
            data.putExtra(e.getKey(), e.getValue());
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private void fail(final SHARE_MEDIA platform, final int action, final Object listener, final Throwable t) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof UMShareListener) {
                    ((UMShareListener) listener).onError(platform, t);
                } else if (listener instanceof UMAuthListener) {
                    ((UMAuthListener) listener).onError(platform, action, t);
                }
            }
        });
    }

    /** A fixed id of this kind for the platform and its app id. */
    private static String id(SHARE_MEDIA platform, String kind) {
        String seed = kind + ":" + platform + ":" + PlatformConfig.appId(platform);
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
