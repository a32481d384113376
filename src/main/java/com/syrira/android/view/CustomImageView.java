/*
 * Banner image that scales its picture to fill the whole view, cropping whatever overflows.
 */
package com.syrira.android.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 广告栏的图片，铺满整页
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
