/*
 * Receives WeChat SDK callbacks: the app-wide mIwxApi parses the launching intent and dispatches
 * it to onReq or onResp. onResp logs the error code, shows a share-result toast and then finishes,
 * so the activity closes after each response.
 */
package com.pridebex.mitan.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.ToastUtil

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //处理跳转回来的intent
        AppApplication.getInstance().mIwxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent matches what was just handled when the activity is
        // reused.
        setIntent(intent)
        // 处理跳转回来的intent
        AppApplication.getInstance().mIwxApi.handleIntent(intent, this)
    }

    /**
     * Requests are ignored.
     */
    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        EvtLog.d("devlog", "baseResp= " + baseResp.errCode)
        // Auth-denied and any unlisted code show the same failure toast.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                //分享拒绝
                ToastUtil.showToastShort(this, "分享失败")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                //分享取消
                ToastUtil.showToastShort(this, "分享取消")
            }
            BaseResp.ErrCode.ERR_OK -> {
                // 分享成功
                ToastUtil.showToastShort(this, "分享成功")
            }
            else -> {
                // 分享失败
                ToastUtil.showToastShort(this, "分享失败")
            }
        }
        finish()
    }
}
