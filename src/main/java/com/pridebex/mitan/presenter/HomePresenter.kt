/*
 * Drives the home screen's server calls. Each public method builds an RxSubscriber whose callbacks
 * push results to the HomeView. It hands that subscriber to the HomeReq singleton together with
 * the request arguments, then passes it to addSubscriber. The only shared state is mCurrentPage,
 * which getFriendList reads to choose the page to request and advances after each successful load.
 * Nickname change and friend deletion show a loading state that is cleared on success, on error or
 * on the VIP-expiry callback, while location updates and share-based friend adds keep failures
 * quiet.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BaseFragment
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.bean.ListPageBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.HomeView

class HomePresenter(activity: Activity?, view: HomeView) : BasePresenter<HomeView>(activity, view) {
    //当前请求页面
    private var mCurrentPage = 1

    /**
     * 修改我的位置
     * @param longitude Double  经度
     * @param latitude Double  纬度
     * @param location String   地址
     */
    fun alterMyLocation(longitude: Double, latitude: Double, location: String) {
        // Without stored user info nothing is sent and the view is not notified.
        if (!UserUtil.hasUserInfo()) return
        val subscriber = object : RxSubscriber<Any>() {
            // The empty error override means a failed location update produces no reaction here.
            override fun _onErrors(error: String?) {}
        }
        HomeReq.getInstance().alterMyLocation(longitude, latitude, location, subscriber)
        addSubscriber(subscriber)
    }

    /**
     * 获取好友列表
     * @param status Int
     */
    fun getFriendList(status: Int) {
        // Without user info the view's refresh or load state is still ended through
        // refreshOrDisLayout, and no request is made.
        if (!UserUtil.hasUserInfo()) {
            mView.refreshOrDisLayout(status)
            return
        }
        // While the counter is still 1, no page has loaded successfully yet, so a pull-up load
        // only ends the load state.
        if (status == BaseFragment.PULL_UP_LOAD && mCurrentPage == 1) {
            mView.refreshOrDisLayout(status)
            return
        }
        // Any status other than pull-down refresh keeps the current counter and requests that
        // page.
        if (status == BaseFragment.PULL_DOWN_FRESH) {
            mCurrentPage = 1
        }
        val subscriber = object : RxSubscriber<ListPageBean<ContactInfoBean>>() {
            override fun _onSucess(data: ListPageBean<ContactInfoBean>?) {
                mView.loadingFinish()
                // A null response or a null list is shown as an empty list.
                mView.showFriendList(data?.list
                        ?: arrayListOf(), status)
                mCurrentPage += 1
                mView.refreshOrDisLayout(status)
                //没有新数据了
                if (mCurrentPage > (data?.lastPage ?: 0)) {
                    mView.loadNorMoreData()
                }
            }

            // The counter is not advanced on failure, so the next attempt asks for the same page.
            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.loadingFinish()
                mView.refreshOrDisLayout(status)
            }
        }
        HomeReq.getInstance().getFriendList(mCurrentPage, subscriber)
        addSubscriber(subscriber)
    }

    /**
     * 修改好友昵称
     * @param friendId Int  好友id
     * @param nickName String   备注
     */
    fun alterFirnedNickName(friendId: Int, nickName: String) {
        // The loading state shown here is hidden again in each of the three callbacks below.
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                mView.alterNickNameSuccess()
                mView.showOrDisLoading(false)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }

            // On VIP expiry the loading state is hidden and vipOverTime is called instead of the
            // success path.
            override fun _vipOverTIme() {
                mView.showOrDisLoading(false)
                mView.vipOverTime()
            }
        }
        HomeReq.getInstance().alterFirnedNickName(friendId, nickName, subscriber)
        addSubscriber(subscriber)
    }

    /**
     * 删除好友
     * @param friendId Int
     */
    fun deleteFirned(friendId: Int) {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                mView.deleteFirnedSuccess()
                mView.showOrDisLoading(false)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }

            override fun _vipOverTIme() {
                mView.showOrDisLoading(false)
                mView.vipOverTime()
            }
        }
        HomeReq.getInstance().deleteFirned(friendId, subscriber)
        addSubscriber(subscriber)
    }

    /**
     * 分享加入好友
     * @param token String
     */
    fun addShareFriend(token: String) {
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                mView.addFrinedSuccess()
            }

            // This handler is empty and does not call super, unlike the other error handlers in
            // this class.
            override fun _onErrors(error: String?) {
            }
        }
        HomeReq.getInstance().AddShareFriend(token, subscriber)
        addSubscriber(subscriber)
    }

}
