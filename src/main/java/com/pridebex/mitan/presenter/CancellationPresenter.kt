/*
 * Requests account deletion through HomeReq while the view shows loading. On success it calls
 * deleteUserSuccess and hides loading; on error it hides loading after the base error handling.
 * Either way, the subscriber is registered through addSubscriber.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.CancellationView

class CancellationPresenter(activity: Activity?, view: CancellationView) :
    BasePresenter<CancellationView>(
        activity, view
    ) {

    fun deleteUser() {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                // The view is told of success before loading is hidden.
                mView.deleteUserSuccess()
                mView.showOrDisLoading(false)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }

        }
        HomeReq.instance.deleteUser(subscriber)
        addSubscriber(subscriber)
    }
}
