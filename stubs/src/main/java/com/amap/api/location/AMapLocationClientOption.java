// Stand-in for the AMap location SDK's AMapLocationClientOption: keeps the options the client is
// given (whether mock locations are accepted, the purpose and the mode).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose {
        /** A one-off fix. */
        SignIn
    }

    public enum AMapLocationMode {
        /** All providers. */
        Hight_Accuracy
    }

    private boolean mockEnable = true;
    private AMapLocationPurpose locationPurpose;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        this.locationPurpose = purpose;
        return this;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
