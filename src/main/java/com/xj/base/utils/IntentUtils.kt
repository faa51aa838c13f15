package com.xj.base.utils

import android.content.Context
import android.content.Intent

/**
 * An intent for the given screen, filled by block.
 */
fun intent(context: Context, cls: Class<*>, block: Intent.() -> Unit = {}): Intent =
    Intent(context, cls).apply(block)

@JvmName("contextIntent")
fun Context.intent(cls: Class<*>, block: Intent.() -> Unit = {}): Intent = intent(this, cls, block)
