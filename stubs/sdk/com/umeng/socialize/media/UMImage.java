// Stand-in for Umeng Social SDK 6.x com.umeng.socialize.media.UMImage: the image of a share, by URL or bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
