/*
 * Shows one picture path full screen in an ImageView built in code, closing on any tap. Callers
 * start it either through preview, which adds a shared-element animation from the tapped view, or
 * through the plain intent from prepareActivity. A missing or blank path shows the default ar
 * image.
 */
package com.dratalin.settings.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import com.dratalin.BaseActivity
import com.dratalin.ImageLoaderHolder
import com.dratalin.R
import java.io.File

/**
 * 全屏查看记录或人员的照片，点击任意处关闭。
 */
class PreviewPictureActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = ImageView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // finishAfterTransition plays the return animation when the screen was opened with a
            // shared-element transition; otherwise it simply finishes.
            setOnClickListener { finishAfterTransition() }
        }
        setContentView(imageView)
        val path = intent.getStringExtra(KEY_PICTURE_PATH)
        // A blank or absent extra never reaches the loader. For a real path, ar is also handed to
        // the loader.
        if (path.isNullOrBlank()) {
            imageView.setImageResource(R.drawable.ar)
        } else {
            ImageLoaderHolder.getInstance().loadImageByFile(this, imageView, File(path), R.drawable.ar, null)
        }
    }

    companion object {
        private const val KEY_PICTURE_PATH = "key_picture_path"

        fun prepareActivity(context: Context, picturePath: String): Intent {
            return Intent(context, PreviewPictureActivity::class.java).putExtra(KEY_PICTURE_PATH, picturePath)
        }

        /**
         * 从被点击的图片过渡到全屏预览
         */
        fun preview(activity: Activity, picturePath: String, view: View?) {
            // With no view, options is null and the activity starts without a transition.
            val options = view?.let {
                // A view without a transition name gets an empty one instead.
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, it, ViewCompat.getTransitionName(it) ?: "")
            }
            activity.startActivity(prepareActivity(activity, picturePath), options?.toBundle())
        }
    }
}
