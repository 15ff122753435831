/*
 * Stand-in for the location result of Baidu's location SDK, which can't be had here: it only
 * carries a latitude and a longitude. LocationUtil fills it from Android's LocationManager.
 */
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
