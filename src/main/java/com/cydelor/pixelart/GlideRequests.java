/*
 * Extends Glide's RequestManager so that requests start as GlideRequestBuilder and default options
 * are held as GlideRequestOptions. The override of as is the key: the base as methods and load
 * build on it, so the super results really are GlideRequestBuilder and the casts in the request
 * methods hold. GlideHelper.with casts Glide's manager to this class.
 */
package com.cydelor.pixelart;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    @Override
    public RequestBuilder as(Class resourceClass) {
        return requestAs(resourceClass);
    }

    @Override
    public RequestBuilder asBitmap() {
        return requestBitmap();
    }

    @Override
    public RequestBuilder asDrawable() {
        return requestDrawable();
    }

    @Override
    public RequestBuilder asFile() {
        return requestFile();
    }

    @Override
    public RequestBuilder asGif() {
        return requestGif();
    }

    @Override
    public RequestBuilder download(Object model) {
        return requestDownload(model);
    }

    @Override
    public RequestBuilder downloadOnly() {
        return requestDownloadOnly();
    }

    @Override
    public RequestBuilder load(Object model) {
        return requestLoad(model);
    }

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    /**
     * Builds the typed builder bound to this manager; the base helpers reach it through as.
     */
    @SuppressWarnings("unchecked")
    public <ResourceType> GlideRequestBuilder<ResourceType> requestAs(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Storing typed options lets GlideRequestBuilder's with option methods write through them
        // instead of copying first; plain options holding a placeholder are copied into a new
        // GlideRequestOptions that keeps the placeholder.
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideRequestOptions().withRequestOptions(toSet));
        }
    }

    /**
     * For an animated GIF source this yields only the first frame as a Bitmap.
     */
    public GlideRequestBuilder<Bitmap> requestBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<GifDrawable> requestGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    public GlideRequestBuilder<Drawable> requestDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * load goes through asDrawable, so the builder transcodes to Drawable.
     */
    public GlideRequestBuilder<Drawable> requestLoad(Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Both download forms give File builders, and requestDownload also sets the model to fetch.
     */
    public GlideRequestBuilder<File> requestDownloadOnly() {
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }

    public GlideRequestBuilder<File> requestDownload(Object model) {
        return (GlideRequestBuilder<File>) super.download(model);
    }

    public GlideRequestBuilder<File> requestFile() {
        return (GlideRequestBuilder<File>) super.asFile();
    }
}
