/*
 * View contract for a paged message list with loading, refresh, end-of-data and handled-action
 * callbacks.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.MessageBean

interface MessageView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)

    fun showMessageList(data:List<MessageBean>,status:Int)

    fun refreshOrDisLayout(status: Int)

    fun loadNorMoreData()

    fun handleSuccess()

}
