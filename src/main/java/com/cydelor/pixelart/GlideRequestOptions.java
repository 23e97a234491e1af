/*
 * Extends Glide's RequestOptions with a with method per setter and overrides the base setters to
 * forward to those methods, so a chain keeps the GlideRequestOptions type whichever name is
 * called. Each with method calls the super setter and casts the result; the cast holds because the
 * base setter returns this object, or a clone of it when auto-clone is on, and a clone keeps the
 * runtime class. GlideRequests and GlideRequestBuilder build these objects to replace plain
 * options, so later changes stay typed.
 */
package com.cydelor.pixelart;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning this subtype.
 */
public final class GlideRequestOptions extends RequestOptions {

    /**
     * Copies only the fields the argument has set: applying options that hold just a placeholder
     * replaces this object's placeholder and keeps its priority.
     */
    @Override
    public RequestOptions apply(RequestOptions requestOptions) {
        return withRequestOptions(requestOptions);
    }

    /**
     * After this call the object is locked and every later change returns a modified copy, leaving
     * this object as it is.
     */
    @Override
    public RequestOptions autoClone() {
        return withAutoClone();
    }

    /**
     * centerCrop and the other plain transforms are marked required, so a decoded type without a
     * matching transformation fails the load; the optional forms further down skip such types
     * instead.
     */
    @Override
    public RequestOptions centerCrop() {
        return withCenterCrop();
    }

    @Override
    public RequestOptions centerInside() {
        return withCenterInside();
    }

    @Override
    public RequestOptions circleCrop() {
        return withCircleCrop();
    }

    /**
     * Sets the resource class the load must decode to, such as Bitmap or GifDrawable.
     */
    @Override
    public RequestOptions decode(Class resourceClass) {
        return withDecode(resourceClass);
    }

    /**
     * The strategy decides whether source data, transformed resources, both or neither are written
     * to the disk cache.
     */
    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public RequestOptions dontAnimate() {
        return withoutAnimate();
    }

    /**
     * Clears every transformation set so far and stops Glide from adding a default one.
     */
    @Override
    public RequestOptions dontTransform() {
        return withoutTransform();
    }

    /**
     * The downsample strategy decides how a source larger than the target is scaled while
     * decoding.
     */
    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    /**
     * Format and quality take effect when Glide encodes transformed bitmaps into the disk cache;
     * quality must lie between 0 and 100, and Glide rejects other values.
     */
    @Override
    public RequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return withEncodeFormat(format);
    }

    @Override
    public RequestOptions encodeQuality(int quality) {
        return withEncodeQuality(quality);
    }

    /**
     * error is shown when the load fails and fallback when the model is null; each comes as a
     * resource id form and a drawable form, and each form forwards to its own with method.
     */
    @Override
    public RequestOptions error(int resourceId) {
        return withErrorRes(resourceId);
    }

    @Override
    public RequestOptions error(Drawable drawable) {
        return withError(drawable);
    }

    @Override
    public RequestOptions fallback(int resourceId) {
        return withFallbackRes(resourceId);
    }

    @Override
    public RequestOptions fallback(Drawable drawable) {
        return withFallback(drawable);
    }

    @Override
    public RequestOptions fitCenter() {
        return withFitCenter();
    }

    /**
     * PREFER_RGB_565 uses two bytes per pixel against four for ARGB_8888, so a 100 by 100 bitmap
     * takes 20,000 bytes instead of 40,000.
     */
    @Override
    public RequestOptions format(DecodeFormat format) {
        return withFormat(format);
    }

    /**
     * For video sources this picks the frame at the given time in microseconds, so 2000000 takes
     * the frame at two seconds.
     */
    @Override
    public RequestOptions frame(long frameTimeMicros) {
        return withFrame(frameTimeMicros);
    }

    /**
     * After lock, changing this object throws an exception unless auto-clone is on, in which case
     * the change lands on a copy.
     */
    @Override
    public RequestOptions lock() {
        return withLock();
    }

    /**
     * With true, the load fails instead of fetching when the resource is in none of Glide's
     * caches.
     */
    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * The optional transforms apply only to resource types that have a matching transformation and
     * leave other types untouched rather than failing.
     */
    @Override
    public RequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return withOptionalCenterInside();
    }

    @Override
    public RequestOptions optionalCircleCrop() {
        return withOptionalCircleCrop();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    public RequestOptions optionalTransform(Transformation transformation) {
        return withOptionalTransform(transformation);
    }

    @Override
    public RequestOptions optionalTransform(Class resourceClass, Transformation transformation) {
        return withOptionalTypedTransform(resourceClass, transformation);
    }

    /**
     * A single size sets width and height alike, so override(200) equals override(200, 200).
     */
    @Override
    public RequestOptions override(int size) {
        return withOverrideSize(size);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return withOverride(width, height);
    }

    @Override
    public RequestOptions placeholder(int resourceId) {
        return withPlaceholderRes(resourceId);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return withPlaceholder(drawable);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    /**
     * Forwards to the generic withOption, whose signature ties the value's type to the option's
     * type.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return withOption(option, value);
    }

    /**
     * The signature becomes part of the cache key, so a new signature makes Glide fetch again
     * instead of reusing a cached result.
     */
    @Override
    public RequestOptions signature(Key signature) {
        return withSignature(signature);
    }

    /**
     * Takes a value from 0 to 1 and scales the target: 0.5 on a 400 by 300 target decodes at 200
     * by 150.
     */
    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return withSkipMemoryCache(skip);
    }

    @Override
    public RequestOptions theme(Resources.Theme theme) {
        return withTheme(theme);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        return withTransform(transformation);
    }

    @Override
    public RequestOptions transform(Class resourceClass, Transformation transformation) {
        return withTypedTransform(resourceClass, transformation);
    }

    @Override
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return withUseUnlimitedSourceGeneratorsPool(flag);
    }

    public GlideRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public GlideRequestOptions withUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    public GlideRequestOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public GlideRequestOptions withDiskCacheStrategy(
            DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    public GlideRequestOptions withPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public GlideRequestOptions withPlaceholder(Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    public GlideRequestOptions withPlaceholderRes(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    public GlideRequestOptions withFallback(Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    public GlideRequestOptions withFallbackRes(int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    public GlideRequestOptions withError(Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    public GlideRequestOptions withErrorRes(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    public GlideRequestOptions withTheme(Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    public GlideRequestOptions withSkipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    public GlideRequestOptions withOverride(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public GlideRequestOptions withOverrideSize(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    public GlideRequestOptions withSignature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * Object.clone keeps the runtime class, so the copy is a GlideRequestOptions and the cast
     * holds; the auto-clone path of every setter depends on this.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    public <T> GlideRequestOptions withOption(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public GlideRequestOptions withDecode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    public GlideRequestOptions withEncodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    public GlideRequestOptions withEncodeQuality(int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    public GlideRequestOptions withFormat(DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    public GlideRequestOptions withFrame(long frameTimeMicros) {
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    public GlideRequestOptions withDownsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public GlideRequestOptions withOptionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    public GlideRequestOptions withCenterCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public GlideRequestOptions withOptionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    public GlideRequestOptions withFitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public GlideRequestOptions withOptionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    public GlideRequestOptions withCenterInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    public GlideRequestOptions withOptionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    public GlideRequestOptions withCircleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public GlideRequestOptions withTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    public GlideRequestOptions withOptionalTransform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * The class argument binds the transformation to that resource type alone, such as
     * GifDrawable.
     */
    public <T> GlideRequestOptions withOptionalTypedTransform(Class<T> resourceClass, Transformation<T> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    public <T> GlideRequestOptions withTypedTransform(Class<T> resourceClass, Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    public GlideRequestOptions withoutTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public GlideRequestOptions withoutAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    /**
     * GlideRequests and GlideRequestBuilder call this on a fresh instance to copy plain options
     * into this type, and the apply override routes here as well.
     */
    public GlideRequestOptions withRequestOptions(RequestOptions requestOptions) {
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    public GlideRequestOptions withLock() {
        return (GlideRequestOptions) super.lock();
    }

    public GlideRequestOptions withAutoClone() {
        return (GlideRequestOptions) super.autoClone();
    }
}
