// Stand-in for the com.yleanlink utils library, which no registry serves: the short-toast
// shorthands, `"text".show()` and `show("text")`.
@file:JvmName("ToastExt")

package com.yleanlink.utils

/** Shows this text as a short toast. */
@JvmName("showText")
fun CharSequence?.show() = ToastUtil.showShort(this)

/** Shows [msg] as a short toast. */
fun show(msg: CharSequence?) = ToastUtil.showShort(msg)
