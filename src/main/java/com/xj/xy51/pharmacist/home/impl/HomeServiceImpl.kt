/*
 * Implements the exported home service: startPrescriptionDetail copies the caller's bundle into an
 * intent for the prescription details activity and starts it through the caller's launcher, which
 * receives the result. init does nothing.
 */
package com.xj.xy51.pharmacist.home.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher

import com.xj.home_export.service.IHomeService
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity

class HomeServiceImpl : IHomeService {
    override fun init(context: Context?) {

    }

    override fun startPrescriptionDetail(
        launcher: ActivityResultLauncher<Intent>,
        mContext: Context,
        mBundle: Bundle
    ) {
        val intent = Intent(mContext, PrescriptionDetailsActivity::class.java)
        intent.putExtras(mBundle)
        launcher.launch(intent)
    }


}
