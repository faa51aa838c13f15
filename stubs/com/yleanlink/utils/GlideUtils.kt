// Stand-in for the com.yleanlink utils library, which no registry serves: image loading handed to
// Glide, with a placeholder shown while loading and when the image cannot be had.
package com.yleanlink.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtils {

    /** Loads [url] into [imageView]. */
    @JvmStatic
    fun showImg(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** Loads [url] into [imageView], cropped to a circle. */
    @JvmStatic
    fun circleImg(imageView: ImageView, placeholder: Int, url: String?) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).circleCrop().into(imageView)
    }
}
