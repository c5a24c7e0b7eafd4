/*
 * Hosts the address screen on the geo-fence setting layout and sizes its status bar spacer in
 * onCreate. It gives BaseActivity an AddAddressPresenter. Loading state arrives through
 * showOrDisLoading, which the activity forwards to setLoadingView along with its single
 * LoadingProgress.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.qualenix.app.presenter.AddAddressPresenter
import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.viewImp.AddAddressView
import com.pridebex.mitan.widget.loading.LoadingProgress

import kotlinx.android.synthetic.main.activity_geo_fence_setting.*

/**
 * @Description: 添加地址
 */
class AddAddressActivity : BaseActivity<AddAddressPresenter>(), AddAddressView {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, AddAddressActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.setViewHeight(mViewStatusBar, StatusBarUtil.getStatusBarHeight(this))
    }
    // Built on first use, so no LoadingProgress exists until loading is first toggled, and every
    // later show or hide reuses this one instance.
    private val mLoadingProgress: LoadingProgress by lazy { LoadingProgress(this) }

    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }


    override fun getPresenter(): AddAddressPresenter {
        return AddAddressPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.activity_geo_fence_setting
    }


}
