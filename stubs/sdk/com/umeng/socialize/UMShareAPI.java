// Stand-in for Umeng Social SDK 6.x com.umeng.socialize.UMShareAPI: QQ/WeChat sign-in answered on the device.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /** The account of this app on the platform: openid = platform + "_" + package name. */
    private static String openid(Activity activity, SHARE_MEDIA platform) {
        return platform.name().toLowerCase(Locale.US) + "_" + activity.getPackageName();
    }

    /**
     * The SDK sends the user to the platform's app for consent, while this stub calls onComplete
     * at once with only a made-up openid.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("openid", openid(activity, platform));
        listener.onComplete(platform, 0, data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("openid", openid(activity, platform));
        data.put("city", "");
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("nickname", "微信用户");
            data.put("headimgurl", "");
            data.put("sex", "1");
        } else {
            data.put("screen_name", "QQ用户");
            data.put("profile_image_url", "");
            data.put("gender", "男");
        }
        listener.onComplete(platform, 2, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
