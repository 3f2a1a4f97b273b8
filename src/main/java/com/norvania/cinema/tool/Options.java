/*
 * Builds Universal Image Loader display options that cache images in memory and on disk and apply
 * EXIF orientation. The int overload adds a single placeholder resource used in three cases.
 */
package com.norvania.cinema.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * ImageLoader显示配置
 */
public class Options {

    public static DisplayImageOptions getListOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * @param res 加载中、加载失败和地址为空时显示的图片
     */
    public static DisplayImageOptions getListOptions(int res) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }
}
