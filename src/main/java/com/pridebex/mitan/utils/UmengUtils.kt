/*
 * Reads the install channel that the Umeng analytics configuration reports for a context.
 */
package com.pridebex.mitan.utils

import android.content.Context
import com.umeng.analytics.AnalyticsConfig

object UmengUtils {

    fun getUmenChannel(context: Context):String{
        return AnalyticsConfig.getChannel(context)
    }

}
