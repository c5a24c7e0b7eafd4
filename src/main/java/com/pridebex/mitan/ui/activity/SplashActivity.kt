/*
 * Calls the presenter's finishSplash when created. When the presenter calls back jump2Main, the
 * user goes to the guide screen unless the stored FLAG_GUIDE value is true, and to the main screen
 * otherwise. The splash then closes itself.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.os.Bundle

import com.qualenix.app.presenter.SplashPresenter
import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.utils.SharedPreferenceUtil
import com.pridebex.mitan.viewImp.SplashView

class SplashActivity : BaseActivity<SplashPresenter>(), SplashView {

    override fun getResourceId(): Int {
        return R.layout.activity_splash
    }

    override fun getPresenter(): SplashPresenter {
        return SplashPresenter(this@SplashActivity, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIPresenter.finishSplash()
    }

    override fun jump2Main() {
        // A false FLAG_GUIDE value in the GLOBAL_FLAG_FILE_NAME store sends the user to
        // GuideActivity.
        if (!SharedPreferenceUtil.getBooleanValueByKey("GLOBAL_FLAG_FILE_NAME", "FLAG_GUIDE")) {
            GuideActivity.startActivity(this@SplashActivity)
        } else {
            MainActivity.startActivity(this@SplashActivity,1)
        }

        // Finishing here keeps the splash out of the back stack behind the next screen.
        finish()
    }
}
