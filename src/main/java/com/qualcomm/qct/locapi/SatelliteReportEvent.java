/*
 * Carries one satellite report: three dop values, an altitude-assumed flag, a satellite count and
 * a list of SVInfo entries, under the satellite-report event type of the LocEvent base. Like
 * SVInfo, it keeps its own valid_mask, and each scalar setter ORs the matching bit in before
 * storing the value.
 */
package com.qualcomm.qct.locapi;

import java.util.ArrayList;

public class SatelliteReportEvent extends LocEvent {

    public static final int VALID_POS_DOP = 0x0001;
    public static final int VALID_HOR_DOP = 0x0002;
    public static final int VALID_VERT_DOP = 0x0004;
    public static final int VALID_ALTITUDE_ASSUMED = 0x0008;
    public static final int VALID_SV_COUNT = 0x0010;
    public static final int VALID_SV_LIST = 0x0020;
    /**
     * Separate from each SVInfo's own mask; per-satellite validity lives in the list entries.
     */
    protected int valid_mask;
    protected float position_dop;
    protected float horizontal_dop;
    protected float vertical_dop;
    protected boolean altitude_assumed;
    /**
     * Stored independently of svList; nothing here keeps it equal to svList.size().
     */
    protected short sv_count;
    /**
     * Starts as an empty list, so getSvList on a fresh event returns an empty list rather than
     * null.
     */
    protected ArrayList<SVInfo> svList = new ArrayList<SVInfo>();

    public SatelliteReportEvent() {
        // Fixes the event type in the base class at construction; nothing in this class changes it
        // afterwards.
        super( EVENT_SATELLITE_REPORT );
    }

    public int getValid_mask() {
        return valid_mask;
    }

    /**
     * Overwrites all six bits at once and leaves the stored values as they are.
     */
    public void setValid_mask( int valid_mask ) {
        this.valid_mask = valid_mask;
    }

    public boolean isValidPositionDop() {
        return ( (valid_mask & VALID_POS_DOP) == VALID_POS_DOP );
    }

    public float getPosition_dop() {
        return position_dop;
    }

    public void setPosition_dop( float position_dop ) {
        valid_mask |= VALID_POS_DOP;
        this.position_dop = position_dop;
    }

    public boolean isValidHorizontalDop() {
        return ( (valid_mask & VALID_HOR_DOP) == VALID_HOR_DOP );
    }

    public float getHorizontal_dop() {
        return horizontal_dop;
    }

    public void setHorizontal_dop( float horizontal_dop ) {
        valid_mask |= VALID_HOR_DOP;
        this.horizontal_dop = horizontal_dop;
    }

    public boolean isValidVerticalDop() {
        return ( (valid_mask & VALID_VERT_DOP) == VALID_VERT_DOP );
    }

    public float getVertical_dop() {
        return vertical_dop;
    }

    public void setVertical_dop( float vertical_dop ) {
        valid_mask |= VALID_VERT_DOP;
        this.vertical_dop = vertical_dop;
    }

    public boolean isValidAltitudeAssumed() {
        return ( (valid_mask & VALID_ALTITUDE_ASSUMED) == VALID_ALTITUDE_ASSUMED );
    }

    public boolean isAltitude_assumed() {
        return altitude_assumed;
    }

    public void setAltitude_assumed( boolean altitude_assumed ) {
        valid_mask |= VALID_ALTITUDE_ASSUMED;
        this.altitude_assumed = altitude_assumed;
    }

    public boolean isValidSvCount() {
        return ( (valid_mask & VALID_SV_COUNT) == VALID_SV_COUNT );
    }

    public short getSv_count() {
        return sv_count;
    }

    public void setSv_count( short sv_count ) {
        valid_mask |= VALID_SV_COUNT;
        this.sv_count = sv_count;
    }

    public boolean isValidSvList() {
        return ( (valid_mask & VALID_SV_LIST) == VALID_SV_LIST );
    }

    public ArrayList<SVInfo> getSvList() {
        // Returns the held list itself, so entries added or removed through it change this event.
        return svList;
    }

    public void setSvList( ArrayList<SVInfo> svList ) {
        // Keeps the given reference; a null argument makes getSvList return null.
        this.svList = svList;
    }

}
