/*
 * A settings screen that sends each row to another screen: an about page, three web pages for the
 * privacy, user and membership terms, and account cancellation. Logging out goes through a confirm
 * dialog that calls UserUtil.loginOut and then closes this screen. The cancel-account row and the
 * logout area are shown only when UserUtil reports stored user info.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.viewImp.EmptyView
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog
import kotlinx.android.synthetic.main.activity_setting.*

class MineSettingActivity : BaseActivity<EmptyPresenter>(), EmptyView {

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, MineSettingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置状态栏高度
        DensityUtil.setViewHeight(mViewStatusBar, StatusBarUtil.getStatusBarHeight(this@MineSettingActivity))
        tv_left.setOnClickListener {
            finish()
        }

        tv_about_tanshu.setOnClickListener {
            AboutActivity.startActivity(this)
        }

        tv_privacy_agreement.setOnClickListener {
            WebActivity.startActivity(this, "https://h5.example/miniapph5/h5-action/app/privacy.html")
        }

        tv_private_protocal.setOnClickListener {
            WebActivity.startActivity(this, "https://h5.example/miniapph5/h5-action/app/user.html")
        }
        tv_membership_protocal.setOnClickListener {
            WebActivity.startActivity(this, "https://h5.example/miniapph5/h5-action/app/vip.html")
        }
        tv_cancel_account.setOnClickListener {
            CancellationActivity.startActivity(this)
        }

        tv_logout.setOnClickListener {
            // Nothing happens unless the user confirms. On confirm, UserUtil.loginOut runs before
            // the activity finishes.
            DeleteConfirmDialog(this, "确定退出登录", listener = object : DeleteConfirmDialog.OnConfirmListener {
                override fun onConfirmListener() {
                    UserUtil.loginOut(this@MineSettingActivity)
                    finish()
                }
            }).showDialog()
        }

        // These views are only ever made visible here. Without user info they keep the visibility
        // the layout gives them, because nothing hides them.
        if (UserUtil.hasUserInfo()){
            tv_cancel_account.visibility = View.VISIBLE
            mFlLoginPut.visibility =View.VISIBLE
        }

    }

    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.activity_setting
    }

}
