@file:JvmName("PrescriptionDetailsActivityPermissionsDispatcher")

package com.xj.xy51.pharmacist.home.view.activity

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * The code sent with the permission request; results carrying any other code are ignored.
 */
private const val REQUEST_APPLYCAMERA = 0

private val PERMISSION_APPLYCAMERA = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * Entry point for the generated "WithCheck" permission handling.
 */
fun PrescriptionDetailsActivity.applyCameraWithPermissionCheck() {
    when {
        // If the permission is already held, applyCamera runs at once and no dialog appears.
        PermissionUtils.hasSelfPermissions(this, *PERMISSION_APPLYCAMERA) -> applyCamera()
        else -> ActivityCompat.requestPermissions(this, PERMISSION_APPLYCAMERA, REQUEST_APPLYCAMERA)
    }
}

/**
 * Entry point for the generated method handling the result of a permission request.
 */
fun PrescriptionDetailsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_APPLYCAMERA -> {
            // Every grant result must be granted; otherwise onCameraDenied runs.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                applyCamera()
            } else {
                onCameraDenied()
            }
        }
    }
}
