/*
 * Sets up the process once at launch: the Application stores itself in a companion singleton, then
 * onCreate initialises the SDKs in a fixed order. The RxJava error handler is installed first,
 * before any other setup can emit errors. Next come WeChat registration, the AMap track client,
 * the refresh header and footer defaults, a foreground/background listener, Unicorn, a persisted
 * UUID and Umeng analytics. The companion also holds mutable location fields that any code in the
 * process can share.
 */
package com.pridebex.mitan.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.multidex.MultiDex

import com.amap.api.track.AMapTrackClient
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.pridebex.mitan.R
import com.pridebex.mitan.listener.GlideUnicornImageLoader
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.PackageUtil
import com.pridebex.mitan.utils.SharedPreferenceUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel

import io.reactivex.plugins.RxJavaPlugins

import java.util.UUID

class AppApplication : Application(){

    /**
     * Counts activities that are started but not yet stopped. A change from 0 to 1 means the app
     * came to the foreground, and a change from 1 to 0 means it went to the background.
     */
    private class LifecycleCallbacks : ActivityLifecycleCallbacks {
        internal var count = 0
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            // Zero here means no activity was visible, so this is launch or a return from
            // background, and only then is KEY_ACTION_APP_BACK_2_FORE posted.
            if (count == 0) {
                EvtLog.d("wangchengm","切换到前台")
                BusUtil.post(EventBusModel("KEY_ACTION_APP_BACK_2_FORE", ""))
            }
            count++
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            // Android starts the incoming activity before it stops the outgoing one, so moving
            // between screens goes 1→2→1 and never reaches zero.
            count--
            if (count == 0) {
                EvtLog.d("wangchengm","切换到------后台")
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object{

        /**
         * Assigned at the start of onCreate, and reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: AppApplication

        fun getInstance(): AppApplication {
            return INSTANCE
        }

        const val TAG = "AppApplication"

        /**
         * Process-wide location state that starts at 0.0 and an empty address. Nothing in this
         * class writes it after that.
         */
        var mLatitude = 0.0
        var mLongtitude = 0.0
        var mCurrentAddress = ""
    }

    /**
     * Assigned in iniGaode during onCreate, so any read before then throws.
     */
    lateinit var aMapTrackClient: AMapTrackClient

    /**
     * Built on first access, which is the registerApp call in onCreate, using the WX_APP_ID
     * configuration value.
     */
    val mIwxApi by lazy {
        WXAPIFactory.createWXAPI(this@AppApplication, PackageUtil.getConfigString("WX_APP_ID"), true)
    }

    // Before onCreate, so the secondary dex files are installed before any SDK setup loads from them.
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before the SDK setup below, because initQiyu passes INSTANCE to the image
        // loader.
        INSTANCE = this

        //rxJava异常捕获顺序在所有载入逻辑前
        setRxJavaErrorHandler()

        //to regist weixin app
        mIwxApi.registerApp(PackageUtil.getConfigString("WX_APP_ID"))

        iniGaode()

        initRereshHeader()

        //注册应用内前后台监听器
        this.registerActivityLifecycleCallbacks(LifecycleCallbacks())

        //七鱼
        initQiyu()

        //生成UUID
        initUUID()

        // 友盟
        initUmeng()
    }

    //友盟
    private fun initUmeng() {
        //初始化通用组件
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
// 选用自动采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    /**
     * Creates the identifier only once: later launches find the stored value and keep it. A
     * missing key or an empty stored string both lead to a new random UUID.
     */
    fun initUUID() {
        val uuid =
                SharedPreferenceUtil.getStringValueByKey("GLOBAL_FLAG_FILE_NAME", "FLAG_UUID")
        if (uuid.isNullOrEmpty()) {
            SharedPreferenceUtil.saveValue("GLOBAL_FLAG_FILE_NAME", "FLAG_UUID", UUID.randomUUID().toString())
        }
    }

    private fun iniGaode() {
        aMapTrackClient = AMapTrackClient(this)
        //设置和收集轨迹时间间距
        aMapTrackClient.setInterval(5, 30)
        //设置接口调用经纬度类型
        aMapTrackClient.setLocationMode(1)
    }

    private fun initQiyu() {
        // Reads INSTANCE, which onCreate has already set, and the app key from configuration.
        Unicorn.init(this, PackageUtil.getConfigString("QI_YU_APP_KEY"), options(), GlideUnicornImageLoader(INSTANCE))
    }

    /**
     * Default notification settings, with the only UI change being a centred title.
     */
    private fun options(): YSFOptions {
        val options = YSFOptions()
        options.statusBarNotificationConfig = StatusBarNotificationConfig()
        options.uiCustomization = UICustomization()
        options.uiCustomization.titleCenter = true
        return options
    }

    private fun initRereshHeader() {

        // The lambda does not run now: it runs for each SmartRefreshLayout that has no header of
        // its own, setting that layout's colours before returning a classic header.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.app_bg_color, R.color.color_33_33_33)
            ClassicsHeader(context)
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            //                指定为经典Footer
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }

    private fun setRxJavaErrorHandler() {
        // Replaces the global handler, so errors RxJava cannot deliver are logged instead of going
        // to the uncaught-exception handler. A null message is logged as the fallback text.
        RxJavaPlugins.setErrorHandler { throwable ->
            EvtLog.d(TAG, throwable.message?: "RxJavaErrorHandler--throwable")
        }
    }
}
