/*
 * Consumes server responses wrapped in ActionResult and routes each by its code to overridable
 * success, error, VIP-expiry or single-login hooks. The token, VIP and single-login codes also
 * broadcast an EventBusModel through BusUtil. Error text is toasted only when it is non-empty.
 */
package com.pridebex.mitan.utils.rx

import android.content.Context
import com.pridebex.mitan.R
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.config.ActionResult
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import io.reactivex.subscribers.DisposableSubscriber

/**
 * description ： rx 订阅者
 */

open class RxSubscriber<T> : DisposableSubscriber<ActionResult<T>> {
    /**
     * Used to resolve string resources and show toasts. Falls back to the application instance
     * when no context is passed.
     */
    var mContext: Context

    constructor() {
        mContext= AppApplication.INSTANCE
    }
    constructor(context: Context) : this() {
        mContext= context
    }


    override fun onComplete() {
    }

    override fun onNext(t: ActionResult<T>?) {
        // A null result has a null code, so it reaches the else branch and reports the network
        // error string with code -1.
        when(t?.code){
            0-> _onSucess(t!!.data,t.message)
            500->  _onErrors(mContext.getString(R.string.server_error),t?.code?:-1)
            -202->{
                //token过期
                BusUtil.post(EventBusModel("KEY_ACTION_TOKEN_ERROR", null))
                _onErrors(null,t!!.code?:-1)
            }
            2010->{
                //vip过期
                BusUtil.post(EventBusModel("KEY_ACTION_VIP_ERROR", null))
                _vipOverTIme()
            }
            2013->{
                //单点登录过期
                singleLogin()
            }
            else->  if(t?.message.isNullOrEmpty()) _onErrors(mContext.getString(R.string.net_work_error),t?.code?:-1) else _onErrors(t?.message,t?.code?:-1)
        }

    }

    open fun  _onSucess(data: T?,message:String?=null){
        _onSucess(data)
    }

    open fun singleLogin(){
        _onErrors(null)
        BusUtil.post(EventBusModel("KEY_ACTION_SINGLE_LOGIN", null))
    }

    open fun _onErrors(error: String?){
        if(!error.isNullOrEmpty())
            ToastUtil.showToastShort(mContext,error)
    }
    /**
     * The default delegates to the one-argument form. singleLogin and onError call that form
     * directly, so overriding only this one misses them.
     */
    open fun _onErrors(error: String?,code: Int){
        _onErrors(error)
    }
    open fun _vipOverTIme(){
    }
    open fun _onSucess(data: T?) {
    }



    override fun onError(t: Throwable?) {
        EvtLog.d("devuser",t.toString())
        _onErrors(null)
    }



}
