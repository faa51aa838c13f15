/*
 * Opens the PictureSelector gallery for images, with a camera entry and a square crop, and passes
 * the chosen items to the caller's listener. The picker draws its thumbnails and previews through
 * GlideImageEngine, which loads each URL with Glide.
 */
package com.xj.base.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Picks up to maxNum images from the gallery (or the camera) and crops each to a square; the
 * cropped file is in LocalMedia.cutPath.
 */
fun Activity.takePhoto(maxNum: Int, listener: OnResultCallbackListener<LocalMedia>) {
    // A maxNum above 1 gives multiple selection capped at maxNum, so 3 allows three images; 1 or
    // less gives single selection.
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .imageEngine(GlideImageEngine)
        .selectionMode(if (maxNum > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
        .maxSelectNum(maxNum)
        .isCamera(true)
        .isEnableCrop(true)
        .withAspectRatio(1, 1)
        .forResult(listener)
}

/**
 * Lets the picker show its images through Glide.
 */
private object GlideImageEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // The long-image view and the callback are not used; the image goes into the plain
        // ImageView as in the short overload.
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers and grid cells are center-cropped to fill their cells, unlike the full
        // loads above.
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }
}
