/*
 * Presenter for the message screen that pages through the message list and answers friend invites.
 * mCurrentPage carries the paging state between calls. Pull-down resets it, and each successful
 * load advances it. The view is told to close its refresh or load-more layout on every path,
 * including the early return.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.ListPageBean
import com.pridebex.mitan.bean.MessageBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.MessageView

class MessagePresenter(activity: Activity?, view: MessageView) : BasePresenter<MessageView>(activity, view) {

    /**
     * The next page to request. It is 1 until the first successful load.
     */
    private var mCurrentPage = 1

    fun getFriendList(status: Int) {
        // 上拉加载默认返回
        if (status == BaseActivity.PULL_UP_LOAD && mCurrentPage == 1) {
            mView.refreshOrDisLayout(status)
            return
        } else if (status == BaseActivity.PULL_DOWN_FRESH) {
            mCurrentPage = 1
        }
        val subscriber = object : RxSubscriber<ListPageBean<MessageBean>>() {
            override fun _onSucess(data: ListPageBean<MessageBean>?) {
                mView.showMessageList(data?.list ?: arrayListOf(), status)
                // The page advances only on success. Example: with lastPage 3, loading page 3
                // makes mCurrentPage 4, and 4 > 3 triggers loadNorMoreData. Null data counts as
                // lastPage 0, so it always ends paging.
                mCurrentPage++
                mView.refreshOrDisLayout(status)
                if (mCurrentPage > (data?.lastPage ?: 0)) {
                    mView.loadNorMoreData()
                }
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                // The page is not advanced on error, so the next call retries the same page.
                mView.refreshOrDisLayout(status)
            }
        }
        HomeReq.instance.getMessageList(mCurrentPage, subscriber)
        addSubscriber(subscriber)
    }

    fun hadleFirnedInvite(id: Int, operate: Int) {
        // The loading indicator shown here is hidden on both success and error.
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                mView.handleSuccess()
                mView.showOrDisLoading(false)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }
        }
        HomeReq.instance.hadleFirnedInvite(id, operate, subscriber)
        addSubscriber(subscriber)
    }
}
