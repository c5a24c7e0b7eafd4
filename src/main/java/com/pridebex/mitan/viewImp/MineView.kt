/*
 * View contract for the profile screen: loading, typed share token, nickname change and nullable
 * user info.
 */
package com.pridebex.mitan.viewImp

import com.pridebex.mitan.base.IView
import com.pridebex.mitan.bean.UserBean

interface MineView : IView {
    /**
     * 显示或者关闭网络加载中
     */
    fun showOrDisLoading(isShow: Boolean)

    fun shareToken(token:String, shareType:Int)

    fun alterNickNameSuccess(nickName:String)

    fun getUserInfoSuccess(data:UserBean?)

}
