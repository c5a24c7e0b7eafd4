/*
 * View contract for the main screen's location, device creation and user-info callbacks.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.UserBean

interface MainActivityView : IView {
    fun  startLocation()
    fun  locationFail()

    fun createPhoneDevice()

    fun getUserInfoSuccess(data:UserBean?)
}
