/*
 * Interface for loading an image from a File or a Bitmap into an ImageView, tied to a Context or a
 * Fragment, with an optional placeholder, load callback, circular crop and cache skipping. The
 * companion functions take the loader as their first argument and forward every other argument to
 * that loader's matching method unchanged; unlike the interface methods, only their skipCache
 * parameter has a default.
 */
package com.dratalin

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import java.io.File

interface ImageLoader {

    /**
     * The defaults are the same in each interface method: placeholder 0, no callback, no circular
     * crop, and skipCache false.
     */
    fun loadImageByFile(
        context: Context, view: ImageView, file: File,
        @DrawableRes placeholderRes: Int = 0,
        callback: DrawableLoadCallback? = null, isCircle: Boolean = false,
        skipCache: Boolean = false
    )

    fun loadImageByFile(
        fragment: Fragment, view: ImageView, file: File,
        @DrawableRes placeholderRes: Int = 0,
        callback: DrawableLoadCallback? = null, isCircle: Boolean = false,
        skipCache: Boolean = false
    )

    /**
     * Bitmap loading is declared only for a Fragment; no Context form exists.
     */
    fun loadImageByBitmap(
        fragment: Fragment, view: ImageView, data: Bitmap,
        @DrawableRes placeholderRes: Int = 0,
        callback: DrawableLoadCallback? = null, isCircle: Boolean = false,
        skipCache: Boolean = false
    )

    /**
     * The calls as written with the loader first: ImageLoader.loadImageByFile(loader, fragment, ...).
     */
    companion object {
        fun loadImageByFile(
            loader: ImageLoader, fragment: Fragment, view: ImageView, file: File,
            @DrawableRes placeholderRes: Int, callback: DrawableLoadCallback?, isCircle: Boolean,
            skipCache: Boolean = false
        ) = loader.loadImageByFile(fragment, view, file, placeholderRes, callback, isCircle, skipCache)

        fun loadImageByBitmap(
            loader: ImageLoader, fragment: Fragment, view: ImageView, data: Bitmap,
            @DrawableRes placeholderRes: Int, callback: DrawableLoadCallback?, isCircle: Boolean,
            skipCache: Boolean = false
        ) = loader.loadImageByBitmap(fragment, view, data, placeholderRes, callback, isCircle, skipCache)
    }
}
