package com.pridebex.mitan.utils

import android.annotation.SuppressLint
import android.content.Context

object StatusBarUtil {

    /**
     * The platform's status_bar_height in px, 0 when the platform has none.
     */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
