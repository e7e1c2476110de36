/*
 * Loads images from files or bitmaps into ImageView widgets through Glide, behind a lazily created
 * singleton that also implements ImageLoader. Every load except the rounded one builds a Glide
 * RequestBuilder bound to a Context or Fragment and hands it to loadIntoView. That method adds the
 * error drawable, cross-fade and dontAnimate, an optional circle crop, hardware-bitmap and
 * memory-cache options and an optional callback listener, then starts the request. File loads
 * always skip the disk cache, while bitmap loads leave Glide's disk caching at its default. The
 * interface overrides map their skipCache flag to skipMemoryCache and pass false for
 * disallowHardware.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File

class ImageLoaderHolder : ImageLoader {

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that pass the first, unlocked null check.
         */
        @Volatile
        private var instance: ImageLoaderHolder? = null

        /**
         * 双重校验锁单例
         */
        @JvmStatic
        fun getInstance(): ImageLoaderHolder {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ImageLoaderHolder()
                    }
                }
            }
            // Non-null here: either the first check saw a value or the locked block just assigned
            // one.
            return instance!!
        }
    }


    @SuppressLint("CheckResult")
    fun loadIntoView(
        builder: RequestBuilder<Drawable>,
        view: ImageView,
        placer: Int,
        circleCrop: Boolean,
        disallowHardware: Boolean,
        skipMemoryCache: Boolean,
        callback: DrawableLoadCallback?,
    ) {
        // circleCropTransform() yields options carrying a circle-crop transformation; the empty
        // options otherwise add nothing to the builder.
        val requestOptions =
            if (circleCrop) RequestOptions.circleCropTransform() else RequestOptions()
        // error(placer) shows the placer resource only when the load fails; no separate loading
        // placeholder is set.
        builder.error(placer).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate()
            .apply(requestOptions)
        if (disallowHardware)
            builder.disallowHardwareConfig()
        if (callback != null)
            // A listener is attached only when a callback is given, so a null callback means the
            // caller hears nothing about the outcome.
            builder.listener(ImageLoadListener(callback))

        if (skipMemoryCache)
            builder.skipMemoryCache(true)

        // into(view) starts the request, so every option must be applied above this line to take
        // effect.
        builder.into(view)
    }

    @SuppressLint("CheckResult")
    fun loadImageByFile(
        context: Context,
        view: ImageView,
        imgFile: File,
        placer: Int,
        callback: DrawableLoadCallback?,
        circleCrop: Boolean = false,
        disallowHardware: Boolean = false,
        skipMemoryCache: Boolean = false,
    ) =
        loadIntoView(
            Glide.with(context).load(imgFile).diskCacheStrategy(DiskCacheStrategy.NONE),
            view,
            placer,
            circleCrop,
            disallowHardware,
            skipMemoryCache,
            callback
        )


    fun loadImageNoCacheRound(
        context: Context,
        view: ImageView,
        imgFile: File,
        placer: Int,
    ) {
        // Unlike the other loads, this one bypasses loadIntoView: it takes no callback or cache
        // flags and applies CircleCrop and then RoundedCorners(5), in that order.
        Glide.with(context).load(imgFile).diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(placer)
            .transition(DrawableTransitionOptions.withCrossFade())
            .transform(CircleCrop(), RoundedCorners(5)).dontAnimate().into(view)
    }

    /**
     * Interface versions pass their last flag, skipCache, as skipMemoryCache and keep hardware
     * bitmaps allowed.
     */
    override fun loadImageByFile(
        context: Context,
        view: ImageView,
        imgFile: File,
        placer: Int,
        callback: DrawableLoadCallback?,
        circleCrop: Boolean,
        skipCache: Boolean,
    ) = loadImageByFile(context, view, imgFile, placer, callback, circleCrop, false, skipCache)


    /**
     * The eight-argument call resolves to the full Fragment overload below rather than back to
     * this override.
     */
    override fun loadImageByFile(
        fragment: Fragment,
        view: ImageView, imgFile: File, placer: Int, callback: DrawableLoadCallback?,
        circleCrop: Boolean,
        skipCache: Boolean,
    ) = loadImageByFile(fragment, view, imgFile, placer, callback, circleCrop, false, skipCache)

    @SuppressLint("CheckResult")
    override fun loadImageByBitmap(
        fragment: Fragment,
        view: ImageView, bitmap: Bitmap, placer: Int, callback: DrawableLoadCallback?,
        circleCrop: Boolean,
        skipCache: Boolean,
    ) = loadImageByBitmap(fragment, view, bitmap, placer, callback, circleCrop, false, skipCache)


    /**
     * Defaults let a caller pass just the fragment, view and file: placer 0, no callback, no crop,
     * hardware bitmaps allowed and memory cache used.
     */
    @SuppressLint("CheckResult")
    fun loadImageByFile(
        fragment: Fragment,
        view: ImageView,
        imgFile: File,
        placer: Int = 0,
        callback: DrawableLoadCallback? = null,
        circleCrop: Boolean = false,
        disallowHardware: Boolean = false,
        skipMemoryCache: Boolean = false,
    ) =
        loadIntoView(
            Glide.with(fragment).load(imgFile).diskCacheStrategy(DiskCacheStrategy.NONE),
            view,
            placer,
            circleCrop,
            disallowHardware,
            skipMemoryCache,
            callback
        )

    /**
     * skipMemoryCache is the only defaulted parameter here, so callers must choose circleCrop and
     * disallowHardware explicitly.
     */
    @SuppressLint("CheckResult")
    fun loadImageByBitmap(
        fragment: Fragment,
        view: ImageView,
        bitmap: Bitmap,
        placer: Int,
        callback: DrawableLoadCallback?,
        circleCrop: Boolean,
        disallowHardware: Boolean,
        skipMemoryCache: Boolean = false,
    ) =
        loadIntoView(
            Glide.with(fragment).load(bitmap),
            view,
            placer,
            circleCrop,
            disallowHardware,
            skipMemoryCache,
            callback
        )

    /**
     * Adapts Glide's RequestListener to DrawableLoadCallback, forwarding each failure or ready
     * drawable.
     */
    class ImageLoadListener(private val callback: DrawableLoadCallback) :
        RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>?,
            isFirstResource: Boolean,
        ): Boolean {
            callback.onLoadFailed(e)
            // Returning true marks the failure as handled, so Glide does not itself put the error
            // drawable on the target.
            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable?>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            callback.onLoadComplete(resource)
            // Returning false lets Glide still set the drawable on the ImageView after the
            // callback has run.
            return false
        }

    }


}
