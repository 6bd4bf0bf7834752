/*
 * Holds the parameters of one geofence request: centre, radius, expiry, responsiveness, dwell
 * settings and confidence. It also holds a geofence ID, an opaque handle, a pending intent and an
 * in-proximity flag, all set through setters. It extends LocIOControl with the ADD_PROXIMITY_ALERT
 * command, so each instance is itself that command object. Both constructors mark unset values
 * with -1 (geofence ID, dwell time, and confidence in the no-argument form) and read
 * responsiveness from the application config. The pending-intent and in-proximity setters are
 * package-private, so only classes in this package change them.
 */
package com.qualcomm.qct.dlt.proximity;

import android.app.PendingIntent;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.locapi.LocIOControl;

public class ProximityAlert extends LocIOControl {

    protected String name;
    protected double latitude;
    protected double longitude;
    protected float radius;
    /**
     * Taken as milliseconds by both the constructor and the setter, and set to -1 by the
     * no-argument constructor.
     */
    protected long expiration;
    /**
     * Two responsiveness values are kept: this one starts from the config default, while
     * responsivenessms starts at 0 and changes only through setResponsivenessMs. toString prints
     * both.
     */
    protected long responsiveness;
    protected long responsivenessms;
    protected int confidence;
    protected long geofenceID;
    /**
     * Starts false and changes only through the package-private setter.
     */
    private boolean inProximity = false;

    protected long dwellTime;
    protected long dwellType;

    /**
     * Untyped handle of any class. toString prints it with String.valueOf, so an unset handle
     * shows as "null".
     */
    protected Object handle;

    private PendingIntent pendingIntent;
 
    /**
     * Needs DLTApplication.getInstance() to be ready, because the default radius and
     * responsiveness are read from its config. Name, latitude and longitude keep the Java defaults
     * null, 0.0 and 0.0 until they are set.
     */
    public ProximityAlert() {
        super(ADD_PROXIMITY_ALERT);
        geofenceID = -1;
        expiration = -1;
        radius = (float) DLTApplication.getInstance().getAppConfigParams().getProximityAlertDefaultRadius();
        responsiveness = DLTApplication.getInstance().getAppConfigParams().getProximityAlertDefaultResponsiveness(); 
        responsivenessms = 0;
        dwellTime = -1;
        dwellType = 0;
        confidence = -1;
        handle = null;
    }

    /**
     * Package-private. Unlike the no-argument form, it keeps the caller's radius and expiry, and
     * takes only responsiveness from config.
     */
    ProximityAlert(String name, double latitude, double longitude, float radius, long expiryInMs,
                   int confidence) {
        super(ADD_PROXIMITY_ALERT);
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiration = expiryInMs;
        geofenceID = -1;
        responsiveness = DLTApplication.getInstance().getAppConfigParams().getProximityAlertDefaultResponsiveness(); 
        this.confidence = confidence;
        responsivenessms = 0;
        dwellTime = -1;
        dwellType = 0;
        handle = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expirationInMs) {
        this.expiration = expirationInMs;
    }

    public long getResponsiveness() {
        return responsiveness;
    }

    public void setResponsiveness(long responsiveness) {
        this.responsiveness = responsiveness;
    }

    public long getResponsivenessMs() {
        return responsivenessms;
    }

    public void setResponsivenessMs(long responsivenessMs) {
        this.responsivenessms = responsivenessMs;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public long getGeofenceID() {
        return geofenceID;
    }

    public void setGeofenceID(long lGeoID) {
        this.geofenceID = lGeoID;
    }

    public boolean isInProximity() {
        return inProximity;
    }

    void setInProximity(boolean inProximity) {
        this.inProximity = inProximity;
    }

    public long getDwellTime() {
        return dwellTime;
    }

    public void setDwellTime(long dwTime) {
        this.dwellTime = dwTime;
    }

    public long getDwellType() {
        return dwellType;
    }

    public void setDwellType(long dwType) {
        this.dwellType = dwType;
    }
    
    public Object getHandle() {
        return handle;
    }

    public void setHandle(Object _handle) {
        this.handle = _handle;
    }

    /**
     * Builds one line from every field except inProximity and the pending intent. For example, a
     * fresh no-argument alert starts "Name:null, Lat:0.0, Long:0.0" and has "GeoID:-1,
     * GeoHandle:null" at the end.
     */
    @Override
    public String toString() {
        String buff = "Name:";
        buff += getName();
        buff += ", Lat:";
        buff += Double.toString(getLatitude());
        buff += ", Long:";
        buff += Double.toString(getLongitude());
        buff += ", Radius:";
        buff += Float.toString(getRadius());
        buff += ", Exp:";
        buff += Long.toString(getExpiration());
        buff += ", Resp:";
        buff += Long.toString(getResponsiveness());
        buff += ", RespMs:";
        buff += Long.toString(getResponsivenessMs());
        buff += ", DwTime:";
        buff += Long.toString(getDwellTime());
        buff += ", DwType:";
        buff += Long.toString(getDwellType());
        buff += ", Conf:";
        buff += Integer.toString(getConfidence());
        buff += ".    GeoID:";
        buff += Long.toString(getGeofenceID());
        buff += ", GeoHandle:";
        buff += String.valueOf(handle);

        return buff;
    }

}
