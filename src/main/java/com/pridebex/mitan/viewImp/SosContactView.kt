/*
 * View contract for managing SOS contacts: loading toggle, paged list with refresh and end-of-data
 * signals, contact pick and add, deletion by list position, and VIP expiry.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.SosContactBean

interface SosContactView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)

    fun showSosContact(data:List<SosContactBean>,status:Int)

    fun selectContact()

    fun addContactSuccess()

    fun refreshOrDisLayout(status: Int)

    fun loadNorMoreData()

    fun deleteSuccess(position:Int)
    fun vipTimeOver()

}
