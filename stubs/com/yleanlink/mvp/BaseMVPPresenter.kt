// Stand-in for the com.yleanlink mvp library, which no registry serves: a presenter holds its
// view, the view's context and the model from createModel(), and is detached when the view's
// lifecycle is destroyed.
package com.yleanlink.mvp

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.yleanlink.mvp.base.IBaseModel
import com.yleanlink.mvp.base.IBaseView

abstract class BaseMVPPresenter<V : IBaseView, M : IBaseModel> : LifecycleEventObserver {

    lateinit var view: V
    lateinit var context: Context

    val model: M by lazy { checkNotNull(createModel()) { "${javaClass.name}.createModel() gave no model" } }

    abstract fun createModel(): M?

    /** Gives the presenter its view and context and ties it to [owner]'s lifecycle. */
    @Suppress("UNCHECKED_CAST")
    fun attachView(view: IBaseView, context: Context, owner: LifecycleOwner) {
        this.view = view as V
        this.context = context
        owner.lifecycle.addObserver(this)
    }

    /** Called when the owner is destroyed; subclasses cancel their pending work here. */
    open fun detachView(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        model.detachView()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) detachView(source)
    }
}
