/*
 * Reads and writes the logged-in user, which is stored as one object in shared preferences under
 * the UserBean class's simple name. Each getter calls getUser, which reads that stored object
 * again and falls back to an empty UserBean. A non-empty token counts as logged in. needLogin
 * opens the login screen when there is no token, and loginOut deletes the record and posts a
 * logout event on the bus.
 */
package com.pridebex.mitan.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.ui.activity.LoginActivity
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel

object UserUtil {

    /**
     * Set once when the object first initializes, so it does not follow later saveUser or loginOut
     * calls.
     */
    var terminalId: Long = getTerminId()

    fun getUser(): UserBean {
        return SharedPreferenceUtil.getObject(UserBean::class.java.simpleName, UserBean::class.java)
                ?: UserBean()
    }

    fun getServiceId(): Long {
        return getUser().amap?.sid ?: 0
    }

    fun getTerminId(): Long {
        return getUser().amap?.tid ?: 0
    }

    fun getTracId(): Long {
        return getUser().amap?.trid ?: 0
    }

    fun needLogin(activity: Activity, model: EventBusModel): Boolean {
        var needLogin = false
        if (!hasUserInfo()) {
            needLogin = true
            LoginActivity.startActivity(activity, model)
        }
        return needLogin
    }

    fun saveUser(bean: UserBean?) {
        bean?.let {
            SharedPreferenceUtil.saveObject(UserBean::class.java.simpleName, bean)
        }
    }

    fun getUserToken(): String {
        return if (getUser().token == null) "" else getUser().token!!
    }

    fun hasUserInfo(): Boolean {
        return !TextUtils.isEmpty(getUser().token)
    }

    fun isVip():Boolean{
        val vip =  getUser().vip
        vip?.let {
            if(it.is_vip == 1) return true
        }
        return false
    }

    fun loginOut(context: Context) {
        SharedPreferenceUtil.clearObject(UserBean::class.java.simpleName)
        BusUtil.post(EventBusModel("KEY_ACTION_LOGIN_OUT_SUCCESS", null))
    }
}
