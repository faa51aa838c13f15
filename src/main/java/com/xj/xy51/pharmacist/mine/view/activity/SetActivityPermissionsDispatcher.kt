/*
 * Adds a permission-guarded entry point to SetActivity. applyCamera runs at once if audio
 * recording and external storage read/write are all granted. Otherwise the three are requested
 * under code 1 and the decision waits for the result.
 */
@file:JvmName("SetActivityPermissionsDispatcher")

package com.xj.xy51.pharmacist.mine.view.activity

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_APPLYCAMERA = 1

private val PERMISSION_APPLYCAMERA = arrayOf(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)

fun SetActivity.applyCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_APPLYCAMERA)) {
        applyCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_APPLYCAMERA, REQUEST_APPLYCAMERA)
    }
}

/**
 * SetActivity has to forward its permission result here. Any request code other than 1 is ignored,
 * and one denied permission is enough to call onCameraDenied.
 */
fun SetActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_APPLYCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                applyCamera()
            } else {
                onCameraDenied()
            }
        }
    }
}
