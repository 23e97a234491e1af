/*
 * Extends Glide's RequestBuilder so that every chained call returns GlideRequestBuilder instead of
 * the base type. Each overridden base method forwards to a with method that calls the super
 * version and casts the result, and the extra with option methods write into the builder's
 * options, turning them into GlideRequestOptions on first use. GlideRequests creates these
 * builders, and the casts hold because the base methods return this builder or its clone.
 */
package com.cydelor.pixelart;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    @Override
    public RequestBuilder apply(RequestOptions options) {
        return withRequestOptions(options);
    }

    @Override
    public RequestBuilder listener(RequestListener requestListener) {
        return withListener(requestListener);
    }

    @Override
    public RequestBuilder load(Uri model) {
        return withLoadUri(model);
    }

    @Override
    public RequestBuilder load(File model) {
        return withLoadFile(model);
    }

    @Override
    public RequestBuilder load(Integer model) {
        return withLoadInteger(model);
    }

    @Override
    public RequestBuilder load(Object model) {
        return withLoadObject(model);
    }

    @Override
    public RequestBuilder load(String model) {
        return withLoadString(model);
    }

    @Override
    public RequestBuilder load(URL model) {
        return withLoadUrl(model);
    }

    @Override
    public RequestBuilder load(byte[] model) {
        return withLoadBytes(model);
    }

    @Override
    public RequestBuilder thumbnail(float sizeMultiplier) {
        return withThumbnail(sizeMultiplier);
    }

    @Override
    public RequestBuilder thumbnail(RequestBuilder thumbnailRequest) {
        return withThumbnailBuilder(thumbnailRequest);
    }

    @Override
    public RequestBuilder transition(TransitionOptions options) {
        return withTransition(options);
    }

    /**
     * Takes the state of another builder under a new transcode type; getDownloadOnlyRequest uses
     * it to derive a File request from this one.
     */
    GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * GlideRequests.requestAs calls this to start a new request for the given resource class.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected GlideRequestBuilder<File> getDownloadOnlyRequest() {
        // The File builder takes this builder's model and settings, and then Glide's download-only
        // options are applied on top.
        return new GlideRequestBuilder<>(File.class, this).withRequestOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * When the current options are already GlideRequestOptions the change is written through them;
     * otherwise a new GlideRequestOptions first copies every set field of the current options and
     * then takes the change. For example, plain options holding centerCrop followed by
     * withDiskCacheStrategy(NONE) become GlideRequestOptions with both, and later with calls take
     * the first branch.
     */
    public GlideRequestBuilder<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy strategy) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            // The result is stored back because options with auto-clone on return a changed copy
            // instead of changing themselves.
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withDiskCacheStrategy(strategy);
        } else {
            requestOptions =
                    new GlideRequestOptions().withRequestOptions(requestOptions).withDiskCacheStrategy(strategy);
        }

        return this;
    }

    /**
     * Same two-branch pattern as withDiskCacheStrategy, here setting the load priority.
     */
    public GlideRequestBuilder<TranscodeType> withPriority(Priority priority) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withPriority(priority);
        } else {
            requestOptions =
                    new GlideRequestOptions().withRequestOptions(requestOptions).withPriority(priority);
        }

        return this;
    }

    /**
     * Sets a drawable resource shown while the load runs, with the same two-branch handling.
     */
    public GlideRequestBuilder<TranscodeType> withPlaceholderRes(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withPlaceholderRes(resourceId);
        } else {
            requestOptions =
                    new GlideRequestOptions().withRequestOptions(requestOptions).withPlaceholderRes(resourceId);
        }

        return this;
    }

    /**
     * Sets the resource shown when the load fails, with the same two-branch handling.
     */
    public GlideRequestBuilder<TranscodeType> withErrorRes(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withErrorRes(resourceId);
        } else {
            requestOptions =
                    new GlideRequestOptions().withRequestOptions(requestOptions).withErrorRes(resourceId);
        }

        return this;
    }

    /**
     * With true, the load bypasses Glide's memory cache.
     */
    public GlideRequestBuilder<TranscodeType> withSkipMemoryCache(boolean skip) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withSkipMemoryCache(skip);
        } else {
            requestOptions =
                    new GlideRequestOptions().withRequestOptions(requestOptions).withSkipMemoryCache(skip);
        }

        return this;
    }

    /**
     * Fixes the target size in pixels, so withOverride(300, 200) loads at 300 by 200 whatever the
     * view's size.
     */
    public GlideRequestBuilder<TranscodeType> withOverride(int width, int height) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withOverride(width, height);
        } else {
            requestOptions =
                    new GlideRequestOptions().withRequestOptions(requestOptions).withOverride(width, height);
        }

        return this;
    }

    public GlideRequestBuilder<TranscodeType> withFitCenter() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withFitCenter();
        } else {
            requestOptions =
                    new GlideRequestOptions().withRequestOptions(requestOptions).withFitCenter();
        }

        return this;
    }

    /**
     * Merges the given options into the builder's current options and returns this builder typed.
     */
    public GlideRequestBuilder<TranscodeType> withRequestOptions(RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> withTransition(TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(options);
    }

    /**
     * Registers the callback that is told whether the load succeeded or failed.
     */
    public GlideRequestBuilder<TranscodeType> withListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> withThumbnailBuilder(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * A multiplier of 0.25 on a 400 by 400 target loads a 100 by 100 thumbnail alongside the full
     * request; Glide rejects values outside 0 to 1.
     */
    public GlideRequestBuilder<TranscodeType> withThumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> withLoadObject(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Each load form sets the model the request will fetch, such as a URL string, a File, a
     * resource id or bytes, and keeps the typed return.
     */
    public GlideRequestBuilder<TranscodeType> withLoadString(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> withLoadUri(Uri model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> withLoadFile(File model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> withLoadInteger(Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> withLoadUrl(URL model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> withLoadBytes(byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Narrows clone's return type so copies stay chainable as GlideRequestBuilder.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
