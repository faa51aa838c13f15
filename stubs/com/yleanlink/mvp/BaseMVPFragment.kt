// Stand-in for the com.yleanlink mvp library, which no registry serves: the base of the MVP
// fragments. It creates P and attaches it to this view, its context and this lifecycle, inflates
// VB through its generated inflate(LayoutInflater, ViewGroup?, boolean), then calls initView and
// obtainData once the view exists.
package com.yleanlink.mvp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.yleanlink.mvp.base.IBaseView
import com.yleanlink.mvp.dialog.LoadingDialog
import com.yleanlink.utils.ToastUtil

abstract class BaseMVPFragment<P : BaseMVPPresenter<*, *>, VB : Any> : Fragment(), IBaseView {

    val presenter: P = MvpTypes.newPresenter(javaClass, BaseMVPFragment::class.java)

    lateinit var binding: VB

    private var loadingDialog: LoadingDialog? = null

    protected abstract fun initView(view: View, savedInstanceState: Bundle?)

    protected abstract fun obtainData()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter.attachView(this, context, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MvpTypes.inflate(javaClass, BaseMVPFragment::class.java, inflater, container, false)
        return MvpTypes.root(binding)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        obtainData()
    }

    /** Shows a loading dialog with [msg] over the host activity. */
    override fun beforeNetwork(msg: String) {
        val host = activity ?: return
        if (host.isFinishing) return
        val dialog = loadingDialog ?: LoadingDialog(host).also { loadingDialog = it }
        dialog.show(msg)
    }

    override fun afterNetwork() {
        loadingDialog?.close()
    }

    /** Closes the loading dialog and shows the message. */
    override fun onFailed(errorMsg: String?) {
        afterNetwork()
        if (!errorMsg.isNullOrEmpty()) ToastUtil.showShort(errorMsg)
    }

    override fun onDestroyView() {
        afterNetwork()
        loadingDialog = null
        super.onDestroyView()
    }
}
