/*
 * Shows a settings screen with two actions. The first asks the system to exempt the app from
 * battery optimization. The second opens a phone maker's own startup or background-management
 * screen, picked from the device brand. The battery action checks PowerManager first and only
 * launches the system request when the app is not already exempt. The brand action maps
 * Build.BRAND to a vendor routine, and some of these routines try several targets, moving to the
 * next when launching one throws. Brands not listed do nothing.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings

import com.pridebex.mitan.R
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.viewImp.EmptyView
import kotlinx.android.synthetic.main.activity_location_setting.*

class SettingLocationPermissionActivity : BaseActivity<EmptyPresenter>(), EmptyView {

    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this, this)
    }

    override fun getResourceId(): Int = R.layout.activity_location_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes the mViewStatusBar placeholder to the height StatusBarUtil reports for the status
        // bar.
        DensityUtil.setViewHeight(mViewStatusBar, StatusBarUtil.getStatusBarHeight(this))
        //处理返回
        tv_left.setOnClickListener {
            finish()
        }
        tv_title.text = "定位权限设置"

        tv_setting_battery.setOnClickListener {
            addAppWhiteList()
        }

        tv_setting_permission.setOnClickListener {
            intentChanalSetting()
        }
    }


    private fun addAppWhiteList() {
        // The prompt is shown only while the app is not yet exempt, so tapping again after
        // granting does nothing.
        //  判断当前app是否有加入电池优化的白名单，如果没有弹出弹窗去加入
        if (!isIgnoringBatteryOptimizations()) {
            requestIgnoreBatteryOptimizations()
        }
    }

    // Opens the system prompt that asks the user to exempt this app. Any exception, such as no
    // activity handling the action, is printed and swallowed, so the tap then has no visible
    // effect.
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The action expects a "package:<name>" URI naming the app to exempt, here this app's
            // own package.
            intent.data = Uri.parse("package:" + this.packageName)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Starts from false and returns the answer PowerManager gives for this package.
    private fun isIgnoringBatteryOptimizations(): Boolean {
        var isIgnoring = false
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (powerManager != null) {
            isIgnoring =
                powerManager.isIgnoringBatteryOptimizations(packageName)
        }
        return isIgnoring
    }

    /**

     * 华为的保护设置

     */
    private fun goHuaweiSetting() {
        // If launching the startup manager list throws, the older boot-start component in the same
        // package is tried instead.
        try {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        } catch (e: Exception) {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
        }

    }


    /**

     * 小米的保护设置

     */

    private fun goXiaomiSetting() {
        showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
    }


    /**

     * OPPO的保护设置

     */

    private fun goOPPOSetting() {
        // Tries four packages in order, each through its launch intent, and falls through to the
        // next when a launch throws. If all four fail, a short toast asks the user to turn on
        // background running for the app by hand in settings.
        try {
            showActivity("com.coloros.phonemanager")
        } catch (e1: Exception) {
            try {
                showActivity("com.oppo.safe")
            } catch (e2: Exception) {
                try {
                    showActivity("com.coloros.oppoguardelf")
                } catch (e3: Exception) {
                    try {
                        showActivity("com.coloros.safecenter")
                    } catch (e4: Exception) {
                        // The toast uses the application instance as its context.
                        ToastUtil.showToastShort(AppApplication.getInstance(), "请手动到设置页面开启app后台运行权限")
                    }

                }

            }

        }

    }


    /**

     * VIVO的保护设置

     */

    private fun goVIVOSetting() {
        showActivity("com.iqoo.secure")
    }


    /**

     * samsung的保护设置

     */

    private fun goSamsungSetting() {
        try {
            showActivity("com.samsung.android.sm_cn")
        } catch (e: Exception) {
            showActivity("com.samsung.android.sm")
        }

    }


    /**

     * 锤子的保护设置

     */

    private fun goSmartisanSetting() {
        showActivity("com.smartisanos.security")
    }

    // Launches the package's default entry activity. The fallback chains above depend on an
    // exception from this call, for example when the package is not installed, to move on to their
    // next candidate.
    private fun showActivity(packageName: String) {
        startActivity(packageManager.getLaunchIntentForPackage(packageName))
    }

    // Targets one exact activity by package and class name. If no such component exists,
    // startActivity throws, which lets callers fall back.
    private fun showActivity(packageName: String, activityClassName: String) {
        val intent = Intent()
        intent.component = ComponentName(packageName, activityClassName)
        // Opens the vendor screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun intentChanalSetting(){
        // 判断 手机品牌
        var brand = Build.BRAND.toLowerCase()
        // The brand is lowercased before matching, so "HUAWEI" or "Honor" both match. Honor
        // devices use the Huawei routine, Meizu opens its security package directly, and any other
        // brand leaves the tap without effect.
        when (brand) {
            "huawei" -> goHuaweiSetting()
            "honor" -> goHuaweiSetting()
            "xiaomi" -> goXiaomiSetting()
            "oppo" -> goOPPOSetting()
            "meizu" -> showActivity("com.meizu.safe")
            "vivo" -> goVIVOSetting()
            "samsung" -> goSamsungSetting()
            "smartisan" -> goSmartisanSetting()
            else ->{}
        }
    }

    companion object {
        /**
         * Starts this screen with no extras.
         */
        fun startActivity(activity: Activity) {
            activity.startActivity(
                Intent(activity, SettingLocationPermissionActivity::class.java)
            )
        }
    }
}
