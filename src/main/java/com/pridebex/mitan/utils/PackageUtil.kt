package com.pridebex.mitan.utils

import android.content.pm.PackageManager

import com.pridebex.mitan.base.AppApplication

object PackageUtil {

    /**
     * The value of the manifest's <meta-data> named key, "" when there is none.
     */
    fun getConfigString(key: String): String {
        val app = AppApplication.INSTANCE
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        // get() rather than getString(): aapt stores number-like values as numbers.
        return info.metaData?.get(key)?.toString() ?: ""
    }

    fun getVersionName(): String {
        val app = AppApplication.INSTANCE
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
