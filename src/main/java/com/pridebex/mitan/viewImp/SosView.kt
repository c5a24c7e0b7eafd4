/*
 * View contract for sending an SOS: contact selection and setup, send result with error text, and
 * VIP expiry.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView

interface SosView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)
    fun selectContact()
    fun noSosContact()
    fun addContactSuccess()
    fun sendSosSuccess()
    fun sendSosFail(error:String)
    fun vipOverTime()
}
