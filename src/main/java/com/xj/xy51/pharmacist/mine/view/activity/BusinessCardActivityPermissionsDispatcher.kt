/*
 * Guards saving the QR image behind storage read and write permissions. saveImgWithPermissionCheck
 * saves at once when both are held and otherwise requests them under code 0.
 * onRequestPermissionsResult saves only when that code returns with every permission granted.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.Manifest

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * The result handler matches this code; any other request code is ignored.
 */
private const val REQUEST_SAVEIMG = 0


private val PERMISSION_SAVEIMG = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

fun BusinessCardActivity.saveImgWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SAVEIMG)) {
        saveImg()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SAVEIMG, REQUEST_SAVEIMG)
    }
}

fun BusinessCardActivity.onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray
) {
    when (requestCode) {
        REQUEST_SAVEIMG -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                saveImg()
            }
        }
    }
}
