/*
 * Stand-in for the vendor's map bridge (com.qualcomm.qmapbridge), which can't be had:
 * one position that a map view draws.
 */
package com.qualcomm.qmapbridge;

/**
 * Keeps one map position's time, coordinates, speed, heading, uncertainties, sensor masks and
 * batching flag and colour, written only through setters; nothing in this stub reads them back or
 * draws them.
 */
public class MapViewPosition {
    long timestamp_utc;
    double latitude;
    double longitude;
    float speed_horizontal;
    float heading;
    float hor_unc_circular;
    float heading_unc;
    int sensor_data_usage_mask;
    int sensor_data_aiding_ind_mask;
    boolean locBatchingFix;
    int locbatchingFixColor;

    public void setTimestamp_utc(long timestamp_utc) { this.timestamp_utc = timestamp_utc; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setSpeed_horizontal(float speed_horizontal) { this.speed_horizontal = speed_horizontal; }
    public void setHeading(float heading) { this.heading = heading; }
    public void setHor_unc_circular(float hor_unc_circular) { this.hor_unc_circular = hor_unc_circular; }
    public void setHeading_unc(float heading_unc) { this.heading_unc = heading_unc; }
    public void setSensor_data_usage_mask(int mask) { this.sensor_data_usage_mask = mask; }
    public void setSensor_data_aiding_ind_mask(int mask) { this.sensor_data_aiding_ind_mask = mask; }
    public void setLocBatchingFix(boolean locBatchingFix) { this.locBatchingFix = locBatchingFix; }
    public void setLocbatchingFixColor(int color) { this.locbatchingFixColor = color; }
}
