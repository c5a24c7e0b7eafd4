package com.pridebex.mitan.base

import android.app.Activity

/**
 * The activities created and not yet destroyed, in creation order.
 */
object ActivityCollector {

    private val mActivities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        mActivities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        mActivities.remove(activity)
    }
}
