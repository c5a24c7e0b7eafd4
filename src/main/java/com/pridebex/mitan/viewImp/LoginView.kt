/*
 * View contract for login: loading toggle, verification-code button state with an optional time,
 * and the logged-in user.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.UserBean

interface LoginView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)

    fun setCodeBtnStatus(isSending:Boolean,time:Long?)

    fun loginSuccess(userBean: UserBean)

}
