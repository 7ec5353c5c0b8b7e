/*
 * Fresco controller listener that, when a load fails, points the given SimpleDraweeView at a
 * fallback URL, while every other event keeps BaseControllerListener's default handling.
 */
package com.zenmetro.listener.home;

import android.net.Uri;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * @class 图片加载错误的监听器，若图片加载错误，则加载指定的备用图片
 * @see SimpleDraweeView 显示图片的控件
 *
 */
public class PlaceholderControllerListener extends BaseControllerListener<ImageInfo> {

    private SimpleDraweeView sdv;
    private String url;

    public PlaceholderControllerListener(SimpleDraweeView sdv, String url) {
        this.sdv = sdv;
        this.url = url;
    }

    /**
     * 图片加载异常
     * 将图片替换为指定的备用图片
     */
    @Override
    public void onFailure(String id, Throwable throwable) {
        // If either the view or the fallback URL is null, a failure does nothing.
        if(sdv != null && url != null){
            sdv.setImageURI(Uri.parse(url));
        }
    }
}
