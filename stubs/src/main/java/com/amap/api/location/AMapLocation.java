// Stand-in for the AMap location SDK's AMapLocation: a platform Location with its address and an
// error code (0 when the location is good) and error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String address;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location location, String address) {
        super(location);
        this.address = address;
        this.errorCode = 0;
        this.errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.address = "";
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
