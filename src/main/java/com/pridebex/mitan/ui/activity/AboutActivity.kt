/*
 * Shows the about screen, where the back control closes it and the title and version labels are
 * filled in code. The layout and an EmptyPresenter are handed to BaseActivity through its
 * overrides.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.PackageUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.viewImp.EmptyView

import kotlinx.android.synthetic.main.about_layout.*

class AboutActivity : BaseActivity<EmptyPresenter>(), EmptyView {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stretches mViewStatusBar to the status bar's height so the labels below start under the
        // system bar area.
        DensityUtil.setViewHeight(mViewStatusBar, StatusBarUtil.getStatusBarHeight(this))
        tv_title.text = "关于"+getString(R.string.app_name)
        // A version name of 1.2.0 would read V1.2.0.
        tv_version.text ="V"+ PackageUtil.getVersionName()
        tv_left.setOnClickListener { finish() }
    }

    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.about_layout
    }

}
