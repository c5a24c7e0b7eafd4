/*
 * Shows a message in the given context as a toast, with either the platform's short or long
 * display duration.
 */
package com.pridebex.mitan.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {

    fun showToastShort(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToastLong(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
