package com.dratalin

import android.content.Context
import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.io.File

/*
 * The Glide names ImageLoaderHolder calls, under the names it uses.
 */
typealias RequestBuilder<T> = com.bumptech.glide.RequestBuilder<T>
typealias RequestOptions = com.bumptech.glide.request.RequestOptions
typealias RequestListener<R> = com.bumptech.glide.request.RequestListener<R>
typealias Target<R> = com.bumptech.glide.request.target.Target<R>
typealias DiskCacheStrategy = com.bumptech.glide.load.engine.DiskCacheStrategy
typealias CircleCrop = com.bumptech.glide.load.resource.bitmap.CircleCrop
typealias RoundedCorners = com.bumptech.glide.load.resource.bitmap.RoundedCorners
typealias DrawableTransitions = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
typealias LoadError = com.bumptech.glide.load.engine.GlideException
typealias DataSource2 = com.bumptech.glide.load.DataSource

/** Glide.with under the name ImageLoaderHolder calls. */
object RequestManager {
    fun with(context: Context): com.bumptech.glide.RequestManager = Glide.with(context)

    fun with(fragment: Fragment): com.bumptech.glide.RequestManager = Glide.with(fragment)
}

fun com.bumptech.glide.RequestManager.loadFile(file: File): RequestBuilder<android.graphics.drawable.Drawable> = load(file)

fun com.bumptech.glide.RequestManager.loadBitmap(bitmap: Bitmap): RequestBuilder<android.graphics.drawable.Drawable> = load(bitmap)
