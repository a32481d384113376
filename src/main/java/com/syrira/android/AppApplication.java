/*
 * Keeps the running Application in a static field so code without a Context can reach it, and sets
 * up the image loader once at start. The banner display options built here show a local
 * placeholder while an image loads or when it fails, and cache images in memory and on disk.
 */
package com.syrira.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppApplication extends Application {
    /**
     * Null until onCreate runs. After that it holds the one Application object of the process.
     */
    private static AppApplication instance;
    /** 广告图片的显示选项*/
    public DisplayImageOptions mImageOption;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.home_banner_1)
                .showImageOnFail(R.mipmap.home_banner_1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Any ImageLoader display call must come after this init.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
