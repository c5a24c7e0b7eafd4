/*
 * Main-screen presenter that walks the user through a chain of runtime permission prompts and
 * sends token, user-info and device-info requests. The chain starts at requestLocationPermission.
 * A location grant starts location and moves on to the phone-state prompt. A phone-state grant
 * moves on to the storage prompt and creates the phone device. A denial at any step ends the chain
 * there. Every Rx subscription and RxSubscriber is handed to addSubscriber from BasePresenter.
 * Every method dereferences mActivity with !!, so the presenter must be built with a non-null
 * activity before any call.
 */
package com.pridebex.mitan.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity

import com.tbruyelle.rxpermissions2.RxPermissions
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.TokenBean
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.bean.param.DeviceParamBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.DeviceUtils
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.PackageUtil
import com.pridebex.mitan.utils.PermissionUtil
import com.pridebex.mitan.utils.SharedPreferenceUtil
import com.pridebex.mitan.utils.SystemUtil
import com.pridebex.mitan.utils.UmengUtils
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.MainActivityView
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog

class MainActivityPresenter(activity: Activity?, view: MainActivityView) : BasePresenter<MainActivityView>(activity, view) {

    @SuppressLint("CheckResult")
    fun requestLocationPermission() {
        // An existing grant skips the system prompt and takes the same path as a fresh grant.
        if (PermissionUtil.checkPermission(mActivity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mView.startLocation()
            requestPhoneStatePermission()
        } else {
            // requestEachCombined emits one merged Permission result. With a single permission
            // requested, granted and shouldShowRequestPermissionRationale describe just that
            // permission.
            val disposable = RxPermissions(mActivity)
                    .requestEachCombined(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { permission ->
                        if (permission.granted) {
                            // On a location grant, location is started before the phone-state
                            // step. A location denial reports locationFail and never reaches the
                            // phone-state or storage prompts.
                            mView.startLocation()
                            requestPhoneStatePermission()
                        } else {
                            // 权限没有开启
                            mView.locationFail()
                        }
                    }
            addSubscriber(disposable)
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPhoneStatePermission() {
        // Storage is requested before the phone device is created, on both the already-granted
        // path and the freshly-granted path.
        if (PermissionUtil.checkPermission(mActivity!!, Manifest.permission.READ_PHONE_STATE)) {
            requestStorePermission()
            mView.createPhoneDevice()
        } else {
            val disposable = RxPermissions(mActivity)
                    .requestEachCombined(Manifest.permission.READ_PHONE_STATE)
                    .subscribe { permission ->
                        if (permission.granted) {
                            requestStorePermission()
                            mView.createPhoneDevice()
                        } else {
                            // After a denial, a false rationale flag means the system will not
                            // prompt again, so the dialog sends the user to app settings. When the
                            // flag is true, the denial is silently dropped.
                            if (!permission.shouldShowRequestPermissionRationale) {
                                // 点了不再询问,或者系统不提供弹框
                                DeleteConfirmDialog(mActivity, "打开设备权限", "去打开", DeleteConfirmDialog.OnConfirmListener {
                                    SystemUtil.go2Setting(mActivity)
                                }).showDialog()
                            }
                        }
                    }
            addSubscriber(disposable)
        }
    }

    @SuppressLint("CheckResult")
    private fun requestStorePermission() {
        // Only acts when storage is missing. Neither outcome calls back into the view, so the
        // chain ends here whatever the user chooses.
        if (!PermissionUtil.checkPermission(mActivity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val disposable = RxPermissions(mActivity)
                    .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { permission ->
                        if (!permission.granted) {
                            if (!permission.shouldShowRequestPermissionRationale) {
                                // 点了不再询问,或者系统不提供弹框
                                DeleteConfirmDialog(mActivity, "打开存储权限", "去打开", DeleteConfirmDialog.OnConfirmListener {
                                    SystemUtil.go2Setting(mActivity)
                                }).showDialog()
                            }
                        }
                    }
            addSubscriber(disposable)
        }
    }

    /**
     * The success handler is empty, so the returned TokenBean is not used here. _onErrors is not
     * overridden, so RxSubscriber's own error handling applies.
     */
    fun refreshTOken() {
        val subscriber = object : RxSubscriber<TokenBean>() {
            override fun _onSucess(data: TokenBean?) {
            }
        }
        HomeReq.instance.refreshTOken(subscriber)
        addSubscriber(subscriber)
    }

    fun getUserInfo() {
        // Without stored user info, no request is made and the view gets no callback.
        if (!UserUtil.hasUserInfo()) {
            return
        }

        val subscriber = object : RxSubscriber<UserBean>() {
            override fun _onSucess(data: UserBean?) {
                mView.getUserInfoSuccess(data)
            }

            // Errors are swallowed, so the view only hears about successful loads.
            override fun _onErrors(error: String?) {
            }
        }
        HomeReq.instance.getUserInfo(subscriber)
        addSubscriber(subscriber)
    }

    fun addDeviceInfo() {

        // The same flag is saved on success and on error. It therefore records that one attempt
        // finished, not that the server accepted the data.
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?) {
                SharedPreferenceUtil.saveValue("GLOBAL_FLAG_FILE_NAME", "FLAG_DEVICE", true)
            }
            override fun _onErrors(error: String?) {
                SharedPreferenceUtil.saveValue("GLOBAL_FLAG_FILE_NAME", "FLAG_DEVICE", true)
            }
        }
        val bean = DeviceParamBean(PackageUtil.getVersionName(), UmengUtils.getUmenChannel(mActivity!!),1)
        // The device id, model and OS version are filled only when READ_PHONE_STATE is granted.
        // Otherwise the bean is sent with just the values passed to its constructor.
        if (PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            bean.device_id = DeviceUtils.judgeSIM(mActivity)
            EvtLog.d("devlog", "id="+bean.device_id)
            bean.device_model = DeviceUtils.getPhoneModel(mActivity)
            bean.os_version = DeviceUtils.getAndroidVersion(mActivity)
        }
        HomeReq.instance.addDeviceInfo(bean, subscriber)
        addSubscriber(subscriber)
    }

    /**
     * Builds the same payload as addDeviceInfo but sends it to updateDeviceInfo. It leaves the
     * stored flag untouched and ignores errors.
     */
    fun updateDeviceInfo() {

        val subscriber = object : RxSubscriber<Any>() {
            override fun _onErrors(error: String?) {
            }
        }
        val bean = DeviceParamBean(PackageUtil.getVersionName(), UmengUtils.getUmenChannel(mActivity!!),1)
        if (PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            bean.device_id = DeviceUtils.judgeSIM(mActivity)
            EvtLog.d("devlog", "id="+bean.device_id)
            bean.device_model = DeviceUtils.getPhoneModel(mActivity)
            bean.os_version = DeviceUtils.getAndroidVersion(mActivity)
        }
        HomeReq.instance.updateDeviceInfo(bean, subscriber)
        addSubscriber(subscriber)
    }

}
