/*
 * Decodes a drawable resource into a full-size Bitmap with BitmapFactory's default options. The
 * result is null when the resource is not a decodable image.
 */
package com.zendanix.doit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class BitmapHelper {

    /**
     * 从资源解码图片
     */
    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
