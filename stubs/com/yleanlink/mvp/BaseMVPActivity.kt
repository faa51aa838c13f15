// Stand-in for the com.yleanlink mvp library, which no registry serves: the base of the MVP
// screens. It inflates VB through its generated inflate(LayoutInflater), puts a title bar (back
// button and title) above it unless titleLayoutView() returns null, creates P and attaches it to
// this view, context and lifecycle, then calls initView and obtainData.
package com.yleanlink.mvp

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yleanlink.mvp.base.IBaseView
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.mvp.manager.AppManager
import com.yleanlink.utils.ToastUtil

abstract class BaseMVPActivity<P : BaseMVPPresenter<*, *>, VB : Any> : AppCompatActivity(), IBaseView {

    val presenter: P = MvpTypes.newPresenter(javaClass, BaseMVPActivity::class.java)

    lateinit var binding: VB

    val activity: AppCompatActivity get() = this

    val context: Context get() = this

    /** The title bar's back button; it finishes the screen unless a screen sets its own click. */
    val ibBarBack: TextView by lazy {
        TextView(this).apply {
            // no art for it here: a plain grey block with the word
            text = "返回"
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
            setBackgroundColor(Color.parseColor("#E6E8EB"))
            setOnClickListener { finish() }
        }
    }

    private val tvTitle: TextView by lazy {
        TextView(this).apply {
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            gravity = Gravity.CENTER
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    private var loadingDialog: LoadingDialog? = null

    /** The text of the title bar. */
    var titleName: CharSequence?
        @JvmName("titleNameValue") get() = tvTitle.text
        @JvmName("titleNameAssign") set(value) = setTitleName(value)

    fun setTitleName(name: CharSequence?) {
        tvTitle.text = name
    }

    protected abstract fun initView(savedInstanceState: Bundle?)

    protected abstract fun obtainData()

    /** The bar shown above the screen's layout; null shows the layout alone. */
    open fun titleLayoutView(): View? = titleBar

    private val titleBar: View by lazy {
        val height = dp(48f).toInt()
        FrameLayout(this).apply {
            setBackgroundColor(Color.WHITE)
            minimumHeight = height
            addView(tvTitle, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.CENTER
            ).apply { leftMargin = height; rightMargin = height })
            addView(ibBarBack, FrameLayout.LayoutParams(height, height, Gravity.START or Gravity.CENTER_VERTICAL))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppManager.getInstance().register(application)
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        binding = MvpTypes.inflate(javaClass, BaseMVPActivity::class.java, layoutInflater)
        val root = MvpTypes.root(binding)
        val bar = titleLayoutView()
        if (bar == null) {
            setContentView(root)
        } else {
            setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(root, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            })
        }
        presenter.attachView(this, this, this)
        initView(savedInstanceState)
        obtainData()
    }

    fun startActivity(clazz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, clazz)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    /** Shows a loading dialog with [msg]. */
    fun loading(msg: String) {
        if (isFinishing) return
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        dialog.show(msg)
    }

    fun dismissLoading() {
        loadingDialog?.close()
    }

    override fun beforeNetwork(msg: String) = loading(msg)

    override fun afterNetwork() = dismissLoading()

    /** Closes the loading dialog and shows the message. */
    override fun onFailed(errorMsg: String?) {
        dismissLoading()
        if (!errorMsg.isNullOrEmpty()) ToastUtil.showShort(errorMsg)
    }

    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
