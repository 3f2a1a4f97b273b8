/*
 * Builds an ImageView that crops its image to fill the view and has Universal Image Loader load
 * the URL into it. The view is returned at once, before the image has arrived.
 */
package com.norvania.cinema.tool;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, imageView, Options.getListOptions());
        return imageView;
    }
}
