// Stand-in for the com.yleanlink utils library, which no registry serves: turns a data object's
// fields into a map of field name to value, for sending it as request parameters.
@file:JvmName("DataToMap")

package com.yleanlink.utils

import java.lang.reflect.Modifier

/** Every instance field of this object and its superclasses, by name (values may be null). */
fun Any.dataToMap(): MutableMap<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    var c: Class<*>? = javaClass
    while (c != null && c != Any::class.java) {
        for (field in c.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || field.isSynthetic || field.name in map) continue
            field.isAccessible = true
            map[field.name] = field.get(this)
        }
        c = c.superclass
    }
    return map
}
