// Stand-in for the com.yleanlink mvp library, which no registry serves: finds a screen's presenter
// and view-binding classes from its type arguments and calls the binding's generated inflate.
package com.yleanlink.mvp

import android.view.View
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

internal object MvpTypes {

    /** The class given as type argument [index] where [owner]'s class hierarchy extends [base]. */
    fun argument(owner: Class<*>, base: Class<*>, index: Int): Class<*> {
        var c: Class<*>? = owner
        while (c != null && c != base) {
            val sup = c.genericSuperclass
            if (sup is ParameterizedType && sup.rawType == base) {
                when (val t = sup.actualTypeArguments[index]) {
                    is Class<*> -> return t
                    is ParameterizedType -> return t.rawType as Class<*>
                }
                break
            }
            c = c.superclass
        }
        throw IllegalStateException("${owner.name} must name the classes of ${base.simpleName}<P, VB>")
    }

    fun <P> newPresenter(owner: Class<*>, base: Class<*>): P {
        @Suppress("UNCHECKED_CAST")
        return argument(owner, base, 0).getDeclaredConstructor().newInstance() as P
    }

    /** Calls the binding class's static inflate that takes [args] (a LayoutInflater first). */
    fun <VB> inflate(owner: Class<*>, base: Class<*>, vararg args: Any?): VB {
        val vbClass = argument(owner, base, 1)
        val method = vbClass.methods.first {
            it.name == "inflate" && Modifier.isStatic(it.modifiers) && it.parameterTypes.size == args.size
        }
        @Suppress("UNCHECKED_CAST")
        return method.invoke(null, *args) as VB
    }

    /** The binding's root view. */
    fun root(binding: Any): View = binding.javaClass.getMethod("getRoot").invoke(binding) as View
}
