// Stand-in for the Baidu map renderer's GeoPoint (com.baidu.nplatform.comapi.basestruct): a place
// given by latitude and longitude in degrees.
package com.baidu.nplatform.comapi.basestruct;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
