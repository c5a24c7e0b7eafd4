/*
 * View contract that adds only a loading-indicator toggle to IView.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView

interface AddAddressView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)
}
