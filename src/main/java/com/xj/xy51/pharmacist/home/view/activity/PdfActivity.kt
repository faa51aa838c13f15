/*
 * Shows a PDF downloaded from a URL passed in the intent extras. Callers build the extras with
 * params; initBundle copies the "url" extra into url, and obtainData asks for both storage
 * permissions. The permission callback either closes the screen or calls loadPDF, which downloads
 * the file on a background thread and hands it to the PDF view on the UI thread.
 */
package com.xj.xy51.pharmacist.home.view.activity

import android.Manifest
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.download.library.DownloadImpl
import com.xj.base.BaseApplication
import com.xj.xy51.pharmacist.home.databinding.ActivityPdfBinding
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.mvp.NullObjectPresenter
import com.yleanlink.utils.show
import java.io.IOException

class PdfActivity :
    BaseMVPActivity<NullObjectPresenter, ActivityPdfBinding>() {

    /**
     * Stays null until initBundle runs. loadPDF treats null and "" alike and closes the screen.
     */
    private var url: String? = null

    companion object {
        /**
         * The "url" key must match the one initBundle reads, or loadPDF will find no address.
         */
        fun params(url: String): Bundle {
            return Bundle().apply {
                putString("url", url)
            }
        }
    }

    /**
     * This is registered as a property initializer because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private val sdLaunch =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Finishes the screen when either storage permission is not granted; otherwise it loads.
            if (it[Manifest.permission.WRITE_EXTERNAL_STORAGE] != true || it[Manifest.permission.READ_EXTERNAL_STORAGE] != true) {
                "请授权存储权限后查看PDF".show()
                finish()
            } else {
                loadPDF()
            }
        }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("电子处方")
        initBundle()
    }

    override fun obtainData() {
        // The callback gets a map from each requested permission to whether it was granted.
        sdLaunch.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    /**
     * PDF 加载
     */
    private fun loadPDF() {
        if (url.isNullOrEmpty()) {
            "无法获取加载地址".show()
            finish()
            return
        }
        loading("加载中")
        // The download's get() call runs off the main thread; the PDF view is touched only inside
        // runOnUiThread. A failed download is told, and the loading state is cleared either way.
        Thread {
            // completedFile is null when the download throws IOException, and that selects the
            // failure message below.
            val completedFile = try {
                DownloadImpl.getInstance(BaseApplication.getApplication())
                    .url(url ?: "")
                    .get()
            } catch (e: IOException) {
                null
            }
            runOnUiThread {
                if (completedFile == null) "PDF下载失败".show()
                else binding.pdfView
                    .fromFile(completedFile)
                    .enableAnnotationRendering(true)
                    .load()
                afterNetwork()
            }
        }.start()
    }

    private fun initBundle() {
        url = intent.getStringExtra("url")
    }
}
