/*
 * Handles phone login with an SMS code. getSmsCode asks HomeReq to send a code and, only on
 * success, starts a 60-tick countdown that drives the code button through
 * LoginView.setCodeBtnStatus. login sends the phone number and code, then hands the returned user
 * to the view. Both requests show a loading state that is hidden on success or error. Every
 * subscription, including the countdown's Disposable, is passed to addSubscriber.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.utils.rx.SchedulersHelper
import com.pridebex.mitan.viewImp.LoginView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class LoginPresenter(activity: Activity?, view: LoginView) : BasePresenter<LoginView>(activity, view) {
    /**
     * Set in the countdown's onSubscribe, and a new countdown overwrites it.
     */
    private var disposableTime: Disposable? = null //倒计时实例
    /**
     * Number of countdown ticks, and the value sent to the view when the countdown ends.
     */
    private val count = 60L   //倒计时数量
    private val TAG = "LoginPresenter"


    /**
     * 开始倒计时
     */
    private fun startTimer() {
        // The first tick is emitted at once, then one per second, and take stops after 60 ticks.
        // The map turns tick indices 0..59 into 60..1, so the view receives 60, 59, …, 1. Before
        // that, doOnSubscribe sends true with 0.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count)
                .map { count - it }
                .compose(SchedulersHelper.ioMainObservable())
                .doOnSubscribe { mView.setCodeBtnStatus(true, 0) }
                .subscribe(object : Observer<Long> {
                    override fun onNext(t: Long) {
                        mView.setCodeBtnStatus(true, t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The Disposable is stored here so it can be registered after subscribe
                        // returns and disposed when the countdown ends.
                        disposableTime = d
                    }

                    override fun onError(e: Throwable) {
                        // Both terminal paths pass false and count to the view, then dispose the
                        // countdown if it is still live.
                        mView.setCodeBtnStatus(false, count)
                        if (disposableTime != null && !disposableTime!!.isDisposed) {
                            disposableTime!!.dispose()
                        }
                    }

                    override fun onComplete() {
                        mView.setCodeBtnStatus(false, count)
                        if (disposableTime != null && !disposableTime!!.isDisposed) {
                            disposableTime!!.dispose()
                        }
                    }
                })
        // Registration happens only if onSubscribe has already stored the Disposable by the time
        // subscribe returns.
        if (disposableTime != null) {
            addSubscriber(disposableTime!!)
        }
    }

    /**
     * 获取验证码
     * @param phone String
     */
    fun getSmsCode(phone: String) {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                //开始倒计时
                startTimer()
                mView.showOrDisLoading(false)
                ToastUtil.showToastShort(mContext, "发送成功")
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }
        }
        HomeReq.getInstance().getSmsCOde(phone, subscriber)
        addSubscriber(subscriber)
    }

    /**
     * 登录
     * @param phone String
     * @param vcode String
     */
    fun login(phone: String, vcode: String) {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<UserBean>() {
            override fun _onSucess(data: UserBean?) {

                // A null body is replaced with an empty UserBean, so loginSuccess always receives
                // a non-null user.
                mView.loginSuccess(data ?: UserBean())
                mView.showOrDisLoading(false)
                ToastUtil.showToastShort(mContext, "登录成功")
            }

            // Besides the base handling, only the loading state is cleared on failure.
            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }
        }
        HomeReq.getInstance().login(phone, vcode, subscriber)
        addSubscriber(subscriber)
    }

}
