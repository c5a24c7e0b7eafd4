/*
 * Loads the friend list page by page for choosing SOS contacts. A pull-down refresh restarts at
 * page 1, a pull-up loads the next page, and mCurrentPage carries the page number between calls.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.bean.ListPageBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.ChooseSosContactView

class ChooseSosContactPresenter(activity: Activity?, view: ChooseSosContactView) :
    BasePresenter<ChooseSosContactView>(
        activity, view
    ) {
    /**
     * Next page to request; 1 means nothing has loaded since the last refresh.
     */
    private var mCurrentPage = 1

    /**
     * status 0表示刷新 ，1 表示加载
     */
    fun getFriendList(status: Int) {
        // A pull-up before any page has loaded only stops the layout's loading state.
        if (status == BaseActivity.PULL_UP_LOAD && mCurrentPage == 1) {
            mView.refreshOrDisLayout(status)
            return
        }

        if (status == BaseActivity.PULL_DOWN_FRESH) {
            mCurrentPage = 1
        }
        val subscriber =
            object : RxSubscriber<ListPageBean<ContactInfoBean>?>() {

                override fun _onSucess(data: ListPageBean<ContactInfoBean>?) {
                    mView.showSosContact(data?.list ?: ArrayList(), status)
                    mCurrentPage++
                    mView.refreshOrDisLayout(status)
                    // Example: a refresh loads page 1 and mCurrentPage becomes 2; with lastPage 1,
                    // 2 > 1, so no more data is signalled. A null body gives lastPage 0, which
                    // always ends paging.
                    if (mCurrentPage > (data?.lastPage ?: 0)) {
                        mView.loadNorMoreData()
                    }
                }

                override fun _onErrors(error: String?) {
                    super._onErrors(error)
                    mView.refreshOrDisLayout(status)
                }

            }
        HomeReq.instance.getFriendList(mCurrentPage, subscriber)
        addSubscriber(subscriber)
    }


}
