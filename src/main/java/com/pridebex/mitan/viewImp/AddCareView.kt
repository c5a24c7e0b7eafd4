/*
 * View contract for adding a cared-for friend: loading toggle, contact selection, check result,
 * token sharing and VIP expiry.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView

interface AddCareView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)
    fun vipOverTime()
    fun selectContact()
    fun checkSuccess(state:Int,phone:String)
    fun shareToken(token:String)
    fun addCareFriendSuccess()
}
