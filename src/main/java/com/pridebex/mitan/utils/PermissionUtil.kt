/*
 * Reports whether a permission is already granted; it never asks the user for one.
 */
package com.pridebex.mitan.utils

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

object PermissionUtil {

    fun checkPermission(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }
}
