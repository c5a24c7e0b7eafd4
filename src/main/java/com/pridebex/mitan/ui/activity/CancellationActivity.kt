/*
 * Shows an account-cancellation screen where the user can leave, or confirm deletion of the
 * account through a confirmation dialog. Confirming asks the presenter to delete the user. The
 * presenter holds this activity as its view, so it can toggle the loading overlay through
 * showOrDisLoading and report success through deleteUserSuccess. On success the local login is
 * cleared, other screens are notified over the event bus, and this screen closes.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Button
import android.widget.TextView

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.presenter.CancellationPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.CancellationView
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog
import com.pridebex.mitan.widget.loading.LoadingProgress

class CancellationActivity : BaseActivity<CancellationPresenter>(), CancellationView {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, CancellationActivity::class.java))
        }
    }

    /**
     * Built on first use, and the same instance is reused for every show and hide of the loading
     * overlay.
     */
    private val mLoadingProgress: LoadingProgress by lazy {
        LoadingProgress(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sizes the placeholder view to the status-bar height so the layout content starts below
        // the status bar.
        DensityUtil.setViewHeight(findViewById<View>(R.id.mViewStatusBar), StatusBarUtil.getStatusBarHeight(this))
        findViewById<ImageView>(R.id.tv_left).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_continue_use).setOnClickListener {//继续使用
            finish()
        }

        // Tapping only opens the dialog; deletion is requested solely from its confirm callback.
        findViewById<TextView>(R.id.tv_cancel_account).setOnClickListener {
            DeleteConfirmDialog(
                this,
                "\u6ce8\u610f\uff01\u4e00\u65e6\u786e\u8ba4\u6ce8\u9500\u8d26\u53f7\u540e\uff0c\u60a8\u5c06\u5b8c\u5168\u6210\u4e3a\u4e00\u4e2a\u5168\u65b0\u7528\u6237\uff0c\u8be5\u64cd\u4f5c\u4e0d\u53ef\u9006\uff0c\u8bf7\u786e\u8ba4\u4f60\u662f\u5426\u8981\u7ee7\u7eed",
                "\u786e\u5b9a,\u5e76\u7ee7\u7eed\u6ce8\u9500",
                object : DeleteConfirmDialog.OnConfirmListener {
                    override fun onConfirmListener() {
                        mIPresenter.deleteUser()
                    }
                }
            ).showDialog()
        }
    }

    /**
     * Clears the stored login, posts KEY_ACTION_CANCELLATION_SUCCESS with no payload so subscribed
     * screens can react, and then closes this screen.
     */
    override fun deleteUserSuccess() {
        UserUtil.loginOut(this)
        BusUtil.post(EventBusModel("KEY_ACTION_CANCELLATION_SUCCESS", null))
        finish()
    }

    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }

    /**
     * This activity is passed for both constructor arguments, so presenter callbacks such as
     * deleteUserSuccess come back to this screen.
     */
    override fun getPresenter(): CancellationPresenter {
        return CancellationPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.activity_cancel_account
    }
}
