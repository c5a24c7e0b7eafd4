/*
 * Passes debug and error messages to android.util.Log unchanged.
 */
package com.pridebex.mitan.utils

import android.util.Log

object EvtLog {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
