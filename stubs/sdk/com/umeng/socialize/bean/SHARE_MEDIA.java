// Stand-in for Umeng Social SDK 6.x com.umeng.socialize.bean.SHARE_MEDIA: the share/login platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
