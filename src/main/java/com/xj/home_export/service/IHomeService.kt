/*
 * Provider contract, resolvable through ARouter, that lets other modules open the prescription
 * details screen with a result launcher, a context and an argument bundle.
 */
package com.xj.home_export.service

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher

import com.alibaba.android.arouter.facade.template.IProvider

interface IHomeService : IProvider {

    /**
     * 打开处方详情页
     */
    fun startPrescriptionDetail(
        launcher: ActivityResultLauncher<Intent>,
        mContext: Context, mBundle: Bundle
    );
}
