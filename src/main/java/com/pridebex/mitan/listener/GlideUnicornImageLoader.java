/*
 * Adapts Glide to the UnicornImageLoader interface. loadImage fetches a bitmap asynchronously,
 * center-cropped to the requested size, and reports success or failure to the given listener; the
 * synchronous path returns no bitmap.
 */
package com.pridebex.mitan.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class GlideUnicornImageLoader implements UnicornImageLoader {

    /**
     * Holds the application context, so a loader built from an Activity does not keep that
     * Activity alive.
     */
    private Context context;

    public GlideUnicornImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        // The synchronous path hands back null and gives no bitmap.
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // A zero or negative size in either dimension switches both to SIZE_ORIGINAL, so Glide
        // loads at the source image's own dimensions.
        if (width <= 0 || height <= 0) {
            width = Target.SIZE_ORIGINAL;
            height = Target.SIZE_ORIGINAL;
        }
        // centerCrop fills the target size and trims whatever overflows it.
        RequestOptions options = new RequestOptions().centerCrop();
        // The SimpleTarget is sized with width and height, and Glide delivers the decoded bitmap
        // to its callbacks.
        Glide.with(context).asBitmap().load(uri).apply(options).into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // A null listener simply drops the loaded bitmap.
                if (listener != null) {
                    listener.onLoadComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                listener.onLoadFailed(new Throwable("加载异常"));
            }
        });
    }
}
