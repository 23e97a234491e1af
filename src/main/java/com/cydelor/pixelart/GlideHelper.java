package com.cydelor.pixelart;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Returns Glide's request manager for the given context as {@link GlideRequests}.
 */
public final class GlideHelper {

    public static GlideRequests with(Context context) {
        // The cast holds only while Glide creates its request managers as GlideRequests.
        return (GlideRequests) Glide.with(context);
    }

}
