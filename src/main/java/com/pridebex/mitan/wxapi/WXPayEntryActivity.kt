/*
 * Receives WeChat payment callbacks through the app-wide mIwxApi, which parses the launching
 * intent and calls onReq or onResp. A pay-type response is forwarded on the event bus under a
 * string key with its raw error code, and the activity then finishes.
 */
package com.pridebex.mitan.wxapi

import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.EmptyView

/**
 *
 * @Description:     wx支付回调Activity，包名必须为wxapi
 */
class WXPayEntryActivity : BaseActivity<EmptyPresenter>(),
    IWXAPIEventHandler, EmptyView {
    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //处理跳转回来的intent
        AppApplication.getInstance().mIwxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in line with the intent just handled when the activity is reused.
        setIntent(intent)
        // 处理跳转回来的intent
        AppApplication.getInstance().mIwxApi.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        // Responses of other types are neither posted nor followed by finish.
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Subscribers must match this exact key and read the success, cancel or failure
            // meaning from errCode.
            BusUtil.post(EventBusModel("KEY_ACTION_WX_PAY_REBACK_RESULT", baseResp.errCode))
            finish()
        }
    }
}
