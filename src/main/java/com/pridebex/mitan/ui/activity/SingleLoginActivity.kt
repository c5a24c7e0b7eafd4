/*
 * Shows a screen that the back key cannot leave. Its confirm button opens LoginActivity with a
 * KEY_ACTION_SINGLE_LOGIN_SUCCESS event model, and the screen closes itself only when a
 * KEY_ACTION_LOGIN_SUCCESS event reaches onEventMainThread.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.EmptyView
import kotlinx.android.synthetic.main.activity_single_login.*

class SingleLoginActivity : BaseActivity<EmptyPresenter>(), EmptyView {
    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.activity_single_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.setViewHeight(mViewStatusBar,StatusBarUtil.getStatusBarHeight(this))
        mTvConfirm.setOnClickListener {
            LoginActivity.startActivity(this, EventBusModel("KEY_ACTION_SINGLE_LOGIN_SUCCESS", null))
        }
    }

    // Every other event action is ignored, so the screen stays open until login success is posted.
    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_LOGIN_SUCCESS" -> {
                finish()
            }

            else -> {
            }
        }
    }

    // 屏蔽返回键
    override fun onBackPressed() {
    }

    companion object {
        /**
         * Starts this screen with no extras.
         */
        fun startActivity(activity: Activity) {
            activity.startActivity(
                Intent(activity, SingleLoginActivity::class.java)
            )
        }
    }
}
