/*
 * Device description holding app version, channel, device id, model, OS version and an int
 * platform.
 */
package com.pridebex.mitan.bean.param;

import java.io.Serializable;

public class DeviceParamBean implements Serializable {

    public String app_version;
    public String channel;
    public String device_id;        //设备id
    public String device_model;     //设备型号
    public String os_version;       //安卓版本号
    public int platform;

    public DeviceParamBean(String app_version, String channel, String device_id, String device_model, String os_version, int platform) {
        this.app_version = app_version;
        this.channel = channel;
        this.device_id = device_id;
        this.device_model = device_model;
        this.os_version = os_version;
        this.platform = platform;
    }

    /**
     * The short form sets only app version, channel and platform, so device_id, device_model and
     * os_version stay null.
     */
    public DeviceParamBean(String app_version, String channel, int platform) {
        this.app_version = app_version;
        this.channel = channel;
        this.platform = platform;
    }

    /**
     * The empty constructor leaves every string null and platform 0.
     */
    public DeviceParamBean() {
    }
}
