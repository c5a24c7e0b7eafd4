/*
 * Presenter for the profile screen covering nickname changes, share tokens and user info. Each
 * request shows the loading indicator before it is sent and hides it on both success and error.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.TokenBean
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.MineView

class MinePresenter(activity: Activity?, view: MineView) : BasePresenter<MineView>(activity, view) {

    fun alterNickName(nickName: String) {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                // Reports the nickname that was submitted, not a value returned by the server.
                mView.alterNickNameSuccess(nickName)
                mView.showOrDisLoading(false)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }
        }
        HomeReq.instance.alterNickName(nickName, subscriber)
        addSubscriber(subscriber)
    }

    fun getShareToken(shareType: Int) {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<TokenBean>() {
            override fun _onSucess(data: TokenBean?) {
                // A null TokenBean or token is passed to the view as an empty string.
                mView.shareToken(data?.token ?: "", shareType)
                mView.showOrDisLoading(false)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }
        }
        HomeReq.instance.getShareToken(subscriber)
        addSubscriber(subscriber)
    }

    fun getUserInfo() {
        // Returns before the loading indicator is shown, so no spinner appears when there is no
        // stored user info.
        if (!UserUtil.hasUserInfo()) {
            return
        }
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<UserBean>() {
            override fun _onSucess(data: UserBean?) {
                mView.getUserInfoSuccess(data)
                mView.showOrDisLoading(false)
            }
            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }
        }
        HomeReq.instance.getUserInfo(subscriber)
        addSubscriber(subscriber)
    }
}
