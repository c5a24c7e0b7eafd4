/*
 * View contract for renewal payment: loading toggle, VIP configuration delivery and payment
 * success.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.VipConfigBean

interface ContinuePayView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)

    fun getVipSuccess(data:VipConfigBean)

    fun paySuccess()

}
