/*
 * Shows the user's current position on an AMap map view and fills in the page's address and time
 * labels. initView sets up the map and its location marker, wires the own-location card to
 * MyGuijiActivity, and requests a location fix. Each successful fix updates the address label and
 * stores the coordinates and address on AppApplication, which the card click passes on. An event
 * bus action requests a fresh fix, and the lifecycle overrides forward pause, resume, destroy and
 * save calls to the map view, which needs them to run.
 */
package com.pridebex.mitan.ui.fragment

import android.os.Bundle
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.pridebex.mitan.R
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BaseFragment
import com.pridebex.mitan.presenter.ShoppingCarPresenter
import com.pridebex.mitan.ui.activity.MyGuijiActivity
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.LocationUtils
import com.pridebex.mitan.utils.TimeUtils
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.ShoppingCarView
import com.pridebex.mitan.widget.loading.LoadingProgress
import kotlinx.android.synthetic.main.fragment_location.*

/**
 * 描述：位置中心fragment
 */
class LocationCenterFragment : BaseFragment<ShoppingCarPresenter>(), ShoppingCarView {
    // Built on first use, so mActivity is only read the first time the loading view is shown.
    private val mLoadingProgress by lazy { LoadingProgress(mActivity) }

    companion object {
        fun getInstance(): LocationCenterFragment {
            return LocationCenterFragment()
        }
    }

    override fun getResourceId(): Int {
        return R.layout.fragment_location
    }

    override fun getPresenter(): ShoppingCarPresenter {
        return ShoppingCarPresenter(this.mActivity, this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mapView.map.moveCamera(CameraUpdateFactory.zoomTo(14f))
        // Receives the bundle that onSaveInstanceState filled, so the map view can restore its own
        // state.
        mapView.onCreate(savedInstanceState)
        val uiSettings = mapView.map.uiSettings
        uiSettings.logoBottomMargin = -100
        uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示，非必需设置。
        uiSettings.isZoomControlsEnabled = false

        // Stamped once when the view is built, not on each fix, so it shows when the page opened,
        // to the minute on a 24-hour clock.
        location_item_time.text = TimeUtils.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")

        //默认当前用户 小蓝点定位类型
        mapView.map.isMyLocationEnabled = true

        mapView.map.setMyLocationStyle(
                MyLocationStyle().interval(2000)
                        //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
                        .myLocationIcon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.ic_trace_end))// 设置小蓝点的图标
                        .myLocationType(2)
        )

        // The activity opens only when needLogin returns false. The coordinates passed are
        // whatever the last successful fix stored on AppApplication, or its earlier values if no
        // fix has arrived yet.
        mCvMineLocation.setOnClickListener {
            if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MY_GUIJI_LOGIN", null))) {
                MyGuijiActivity.startActivity(mActivity!!, latitude =
                AppApplication.mLatitude, longitude = AppApplication.mLongtitude)
            }
        }
        // Requests the first fix now; later requests come through onEventMainThread.
        getLocation()
    }

    //获取当前位置并更新显示
    override fun getLocation() {
        // The callback runs later and may fire after the view is gone. A null result is ignored,
        // and a nonzero error code is only logged, so the shared coordinates keep their previous
        // values.
        LocationUtils.getLocation(AMapLocationListener { aMapLocation ->
            if (aMapLocation != null) {
                if (aMapLocation!!.errorCode === 0) {
                    EvtLog.d(
                            "Location", "aMapLocation.getAddress(): " + aMapLocation?.longitude + "坐标"
                            + aMapLocation.latitude
                    )
                    // The view is gone when the fix comes after the fragment's view was destroyed.
                    location_item_content?.text = aMapLocation.address

                    // These application-wide fields are what the own-location card hands to
                    // MyGuijiActivity.
                    AppApplication.mLatitude = aMapLocation.latitude
                    AppApplication.mLongtitude = aMapLocation.longitude
                    AppApplication.mCurrentAddress = aMapLocation.address
                } else {
                    //定位失败
                    EvtLog.e(
                            "AmapError", "location Error, ErrCode:"
                            + aMapLocation.errorCode + ", errInfo:"
                            + aMapLocation.errorInfo
                    )
                }
            }
        })
    }

    override fun onEventMainThread(model: EventBusModel) {
        // Only KEY_ACTION_APPLY_LOCATION_SUCCESS is handled, and it simply requests a new fix;
        // other actions are ignored.
        when (model.eventBusAction) {
            "KEY_ACTION_APPLY_LOCATION_SUCCESS" -> getLocation()
        }
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    // While the fragment's view, and so the map view, still exists.
    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super, so the map view writes into the same bundle that initView later hands
        // to mapView.onCreate.
        mapView.onSaveInstanceState(outState)

    }


    override fun showOrDisLoading(isShow: Boolean) {
        // Hands the lazily created LoadingProgress to BaseFragment's setLoadingView.
        setLoadingView(isShow, mLoadingProgress)
    }
}
