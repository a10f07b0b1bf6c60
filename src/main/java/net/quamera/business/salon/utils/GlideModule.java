/*
 * Glide module that also offers a helper for loading an image URL as a Bitmap into a custom
 * target. Before starting the load, the helper checks the context and skips the request when the
 * context is null or belongs to an activity that is finishing or destroyed.
 */
package net.quamera.business.salon.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.CustomTarget;

public class GlideModule extends AppGlideModule {
    public static void loadAsBitmap(Context context, String imageUrl, CustomTarget<Bitmap> customTarget) {
        // When the load is skipped, the target gets no callback at all.
        if (!shouldLoad(context)) {
            return;
        }

        Glide.with(context).asBitmap().load(imageUrl).into(customTarget);
    }

    private static boolean shouldLoad(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide refuses to start a load for a destroyed activity, so those contexts are
            // filtered out here. Any context that is not an activity passes the check.
            return !activity.isDestroyed() && ! activity.isFinishing();
        } else {
            return true;
        }
    }
}
