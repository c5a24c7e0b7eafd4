/*
 * Starts AMap location requests and provides a default listener that logs each result. getLocation
 * builds a new AMapLocationClient on the application instance for every call and wires in the
 * caller's listener. It then starts locating twice: first with the default mode, then again after
 * switching the same option object to high accuracy. mLocationListener can be passed in when only
 * logging is needed.
 */
package com.pridebex.mitan.utils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pridebex.mitan.base.AppApplication;

public class LocationUtils {
    /**
     * Logs the address and latitude when the error code is 0, and the code with its error text
     * otherwise; a null result is ignored.
     */
    public static AMapLocationListener mLocationListener = aMapLocation -> {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                String address = aMapLocation.getAddress();
                EvtLog.INSTANCE.d("Location", "aMapLocation.getAddress(): " + address + "坐标"+aMapLocation.getLatitude());
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                EvtLog.INSTANCE.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    };

    /**
     * The caller's listener receives every result this client delivers; the client is a local and
     * no reference to it is returned.
     */
    public static void getLocation(AMapLocationListener locationListener) {
        //初始化定位
        AMapLocationClient mLocationClient = new AMapLocationClient(AppApplication.INSTANCE);
        //设置定位回调监听
        mLocationClient.setLocationListener(locationListener);
        //初始化AMapLocationClientOption对象
        //设置定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Mock locations are refused and the SignIn purpose preset is applied before the option is
        // handed to the client.
        mLocationOption.setMockEnable(false);
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
        // 切换为高精度模式后重新定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }


}
