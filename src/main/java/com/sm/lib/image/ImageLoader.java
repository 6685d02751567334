/*
 * Static helpers that load remote images into ImageViews through Glide, and that upload an image
 * file as a multipart form with OkHttp. The three public load methods all go to displayImage with
 * no size override and center crop, and differ only in whether dontAnimate is applied and whether
 * a listener is given. displayImage appends a process-wide random query value to the url before it
 * builds the Glide RequestOptions. uploadImage posts the file asynchronously, parses the JSON
 * reply with Gson into UploadImageBean, and reports the image source to an UploadCallback.
 */
package com.sm.lib.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.sm.lib.request.HttpClientProvider;
import com.sm.lib.vo.UploadImageBean;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageLoader {

    // Random query value appended to image urls, fixed for the lifetime of the process
    private static final int cacheBuster = new Random().nextInt(10000);

    /**
     * A placeholder or error id of 0 means that image is not set.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {
        displayImage(context, url, imageView, 0, 0, false, true, placeholderResId, errorResId, null);
    }

    /**
     * Like loadImage; the listener hears when the image has loaded or failed.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholderResId, int errorResId, RequestListener<Bitmap> listener) {
        displayImage(context, url, imageView, 0, 0, false, true, placeholderResId, errorResId, listener);
    }

    /**
     * Same as the first loadImage, except that dontAnimate is not applied.
     */
    public static void loadImageNoFade(Context context, String url, ImageView imageView, int placeholderResId, int errorResId) {
        displayImage(context, url, imageView, 0, 0, false, false, placeholderResId, errorResId, null);
    }

    @SuppressLint("CheckResult")
    private static void displayImage(Context context, String url, ImageView imageView, int width, int height, boolean circleCrop, boolean dontAnimate, int placeholderResId, int errorResId, RequestListener<Bitmap> listener) {
        // A null context, url or view makes the call return without loading anything.
        if (context == null || url == null || imageView == null) {
            return;
        }
        // Appends "?" or, when the url already has a query, "&", e.g. "a.png?x=1" becomes
        // "a.png?x=1&42".
        url = appendCacheBuster(url);
        RequestOptions options = new RequestOptions();
        if (placeholderResId != 0) {
            options.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            options.error(errorResId);
        }
        // When only one side is given, the other is set to ten times it, e.g. width 100 and height
        // 0 give override(100, 1000); with both at 0, as from every public caller, nothing is
        // overridden.
        if (width > 0 && height == 0) {
            options.override(width, width * 10);
        } else if (height > 0 && width == 0) {
            options.override(height * 10, height);
        } else if (width > 0 && height > 0) {
            options.override(width, height);
        }
        // No public caller passes true here, so those loads always use centerCrop.
        if (circleCrop) {
            options.circleCrop();
        } else {
            options.centerCrop();
        }
        if (dontAnimate) {
            options.dontAnimate();
        }
        // listener may be null, as it is from two of the public callers.
        Glide.with(context).asBitmap().load(url).apply(options).listener(listener).into(imageView);
    }

    private static String appendCacheBuster(String url) {
        // Example: "a.png" becomes "a.png?42".
        return url + (url.contains("?") ? "&" : "?") + cacheBuster;
    }

    /**
     * Does nothing if the file is absent; a request that cannot be built or a reply without data
     * reaches onFailure.
     */
    public static void uploadImage(String url, String guid, File file, final UploadCallback callback) {
        // A file that does not exist produces no callback at all.
        if (file.exists()) {
            try {
                // The form has two parts: "img", carrying the raw file bytes, and "guid".
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                RequestBody req = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("img", file.getName(), fileBody)
                        .addFormDataPart("guid", guid).build();
                Request request = new Request.Builder().url(url).post(req).build();
                // The callbacks run on an OkHttp dispatcher thread, not on the thread that called
                // uploadImage.
                HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jsonStr = response.body().string();
                        try {
                            Gson gson = new Gson();
                            UploadImageBean info = gson.fromJson(jsonStr, UploadImageBean.class);
                            // onSuccess fires only when the JSON parses and has data; otherwise
                            // onFailure does.
                            if (info != null && info.getData() != null) {
                                callback.onSuccess(info.getData().getSrc());
                            } else {
                                callback.onFailure(new IOException("upload refused: " + jsonStr));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // JSON that fails to parse is wrapped in an IOException and passed to
                            // onFailure.
                            callback.onFailure(new IOException(e));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building the request reaches onFailure synchronously, on the
                // caller's thread.
                callback.onFailure(new IOException(e));
            }
        }
    }

    /**
     * Receives the image source from the reply data on success, or the IOException that explains a
     * failure.
     */
    public interface UploadCallback {
        void onFailure(IOException e);

        void onSuccess(String url);
    }
}
