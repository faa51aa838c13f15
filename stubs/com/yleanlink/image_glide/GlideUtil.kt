// Stand-in for the com.yleanlink image_glide library, which no registry serves: image loading
// handed to Glide.
package com.yleanlink.image_glide

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object GlideUtil {

    /** Loads [url] (a web address or a local file path) into [imageView]. */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    /** Loads [url] into [imageView] with its corners rounded by [radius] pixels. */
    @JvmStatic
    fun loadImageCircle(imageView: ImageView, url: String?, radius: Int) {
        Glide.with(imageView).load(url).transform(CenterCrop(), RoundedCorners(radius.coerceAtLeast(1)))
            .into(imageView)
    }
}
