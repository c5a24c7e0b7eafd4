/*
 * Casts any value to the caller's inferred type without compile-time checking.
 */
package com.pridebex.mitan.utils

object UncheckedUtil {

    @SuppressWarnings("unchecked")
    fun <T> cast(obj: Any?): T {
        return obj as T
    }
}
