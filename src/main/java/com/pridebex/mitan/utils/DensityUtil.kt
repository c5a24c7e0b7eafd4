package com.pridebex.mitan.utils

import android.util.DisplayMetrics
import android.view.View

import com.pridebex.mitan.base.AppApplication

object DensityUtil {

    private val displayMetrics: DisplayMetrics
        get() = AppApplication.INSTANCE.resources.displayMetrics

    fun dip2px(dp: Int): Int {
        return dip2px(dp.toFloat())
    }

    fun dip2px(dp: Float): Int {
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Screen width in px.
     */
    fun getScreenW(): Int {
        return displayMetrics.widthPixels
    }

    /**
     * view is nullable as findViewById answers; a null view is a caller's bug and throws.
     */
    fun setViewWidth(view: View?, width: Int) {
        val params = view!!.layoutParams
        params.width = width
        view.layoutParams = params
    }

    fun setViewHeight(view: View?, height: Int) {
        val params = view!!.layoutParams
        params.height = height
        view.layoutParams = params
    }
}
