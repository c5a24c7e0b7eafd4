package com.pridebex.mitan.bean.param;

/**
 * My location as PUT api/v1.0/user sends it; the field names are the request keys.
 */
public class UpdateMyLocationParam {

    public double longitude;
    public double latitude;
    public String location;

    public UpdateMyLocationParam(double longitude, double latitude, String location) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.location = location;
    }
}
