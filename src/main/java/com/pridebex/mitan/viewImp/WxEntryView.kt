/*
 * View contract that adds a loading toggle and a request to finish its activity.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView

interface WxEntryView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)
    fun finishWxActivity()
}
