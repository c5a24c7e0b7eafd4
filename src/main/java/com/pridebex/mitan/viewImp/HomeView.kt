/*
 * View contract for the home screen: loading toggle, paged friend list with refresh and
 * end-of-data signals, results for friend delete, add and rename, location start, and VIP expiry.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.ContactInfoBean

interface HomeView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)

    fun showFriendList(data:List<ContactInfoBean>,status:Int)

    fun refreshOrDisLayout(status: Int)

    fun loadNorMoreData()

    fun deleteFirnedSuccess()

    fun alterNickNameSuccess()

    fun loadingFinish()

    fun  startLocation()

    fun addFrinedSuccess()

    fun vipOverTime()

}
