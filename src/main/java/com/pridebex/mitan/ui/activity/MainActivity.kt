/*
 * The home screen opens on the tab named by the "tab" extra, asks the presenter for location
 * permission, and refreshes the user and token when one is saved. The presenter answers through
 * the MainActivityView callbacks below, and bus events for a second login or a bad token send the
 * user away from here.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.presenter.MainActivityPresenter
import com.pridebex.mitan.utils.SharedPreferenceUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.MainActivityView
import com.pridebex.mitan.widget.MainTabView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<MainActivityPresenter>(), MainActivityView {

    override fun getResourceId(): Int {
        return R.layout.activity_main
    }

    override fun getPresenter(): MainActivityPresenter {
        return MainActivityPresenter(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a "tab" extra the screen opens on TAB_ONE.
        mMainTabView.setTabSelection(intent.getIntExtra("tab", MainTabView.TabIndex.TAB_ONE), supportFragmentManager)
        // After the tabs' views exist, so that they hear the location event.
        mMainTabView.post { mIPresenter.requestLocationPermission() }
        // Only a logged-in user is refreshed; otherwise both requests would carry the empty token.
        if (UserUtil.hasUserInfo()) {
            mIPresenter.getUserInfo()
            mIPresenter.refreshTOken()
        }
    }

    override fun startLocation() {
        BusUtil.post(EventBusModel("KEY_ACTION_APPLY_LOCATION_SUCCESS", null))
    }

    override fun locationFail() {
        ToastUtil.showToastShort(this, "定位权限未开启")
        SettingLocationPermissionActivity.startActivity(this)
    }

    override fun createPhoneDevice() {
        // The flag reads false when never saved, so until something saves it as true the device is
        // added rather than updated.
        if (SharedPreferenceUtil.getBooleanValueByKey("GLOBAL_FLAG_FILE_NAME", "FLAG_DEVICE")) {
            mIPresenter.updateDeviceInfo()
        } else {
            mIPresenter.addDeviceInfo()
        }
    }

    override fun getUserInfoSuccess(data: UserBean?) {
        data?.let {
            // Copies the saved token into the fresh bean before saving it, so the stored user
            // keeps the token the request header is built from.
            it.token = UserUtil.getUserToken()
            UserUtil.saveUser(it)
        }
    }

    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_SINGLE_LOGIN" -> SingleLoginActivity.startActivity(this)
            "KEY_ACTION_TOKEN_ERROR" -> UserUtil.loginOut(this)
        }
    }

    companion object {
        fun startActivity(activity: Activity, tab: Int) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("tab", tab)
            activity.startActivity(intent)
        }
    }
}
