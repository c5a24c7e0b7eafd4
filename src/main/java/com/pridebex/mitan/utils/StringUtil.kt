/*
 * Returns the builder's text minus its final character, or empty.
 */
package com.pridebex.mitan.utils

object StringUtil {

    fun cutEndWith(data: StringBuilder): String {
        return if (data.length > 0)
            data.substring(0, data.length - 1)
        else ""
    }
}
