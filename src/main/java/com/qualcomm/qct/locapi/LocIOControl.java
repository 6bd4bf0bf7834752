/*
 * Names the operation codes exchanged with the GPS engine and wraps one of them in the type field
 * of each LocIOControl. The constructor is protected, so instances come from subclasses such as
 * NMEAConfig and PEConfigParams; these pass OPERATION_UNDEFINED and carry their own settings, and
 * setType can retag an instance later. Codes fall in numeric ranges marked by the START_INDEX and
 * BASE constants: system settings from 800, service codes from 400, proprietary codes from 1000,
 * proximity alerts at 1500, LOC_API_2 calls from 2000 and third-party codes from
 * THIRD_PARTY_START_INDEX.
 */
package com.qualcomm.qct.locapi;

/**
 * IOControls sent to and received from the GPS engine.
 */
public class LocIOControl {
    
    public static final int OPERATION_UNDEFINED = 0;
    // API IOCTLs
    public static final int GET_API_VERSION                         =  1;
    public static final int SET_FIX_CRITERIA                        =  2;
    public static final int GET_FIX_CRITERIA                        =  3;

    // System IOCTLS
    public static final int SET_ENGINE_LOCK                         = 800;
    public static final int GET_ENGINE_LOCK                         = 801;
    public static final int SET_SBAS_CONFIG                         = 802;
    public static final int GET_SBAS_CONFIG                         = 803;       
    public static final int SET_NMEA_TYPES                          = 804;       
    public static final int GET_NMEA_TYPES                          = 805;
    public static final int SET_CDMA_PDE_SERVER_ADDR                = 806;       
    public static final int GET_CDMA_PDE_SERVER_ADDR                = 807;       
    public static final int SET_CDMA_MPC_SERVER_ADDR                = 808;       
    public static final int GET_CDMA_MPC_SERVER_ADDR                = 809;           
    public static final int SET_UMTS_SLP_SERVER_ADDR                = 810;
    public static final int GET_UMTS_SLP_SERVER_ADDR                = 811; 
    public static final int SET_ON_DEMAND_LPM                       = 812;
    public static final int GET_ON_DEMAND_LPM                       = 813;
    
    // NI IOCTLS
    public static final int INFORM_NI_USER_RESPONSE                 = 400;

    // Service IOCTLS
    public static final int SERVICE_START_INDEX                     = 400;    // special code to indicate starting value of Service IOCTL range
    /**
     * The service codes run from 401 through 413, but they are listed here in descending order
     * from 404, not in numeric order.
     */
    public static final int SET_PREDICTED_ORBITS_DATA_AUTO_DOWNLOAD = 404;
    public static final int QUERY_PREDICTED_ORBITS_DATA_SOURCE      = 403;
    public static final int QUERY_PREDICTED_ORBITS_DATA_VALIDITY    = 402;
    public static final int INJECT_PREDICTED_ORBITS_DATA            = 401;
    public static final int QUERY_ENGINE_STATE                      = 408;
    public static final int INJECT_RTC_VALUE                        = 406;
    public static final int INJECT_UTC_TIME                         = 405;
    public static final int INJECT_POSITION                         = 407;
    public static final int INFORM_SERVER_OPEN_STATUS               = 409;
    public static final int INFORM_SERVER_CLOSE_STATUS              = 410;
    public static final int SEND_WIPER_POSITION_REPORT              = 411;
    public static final int NOTIFY_WIPER_STATUS                     = 412;
    public static final int ACCESS_EFS_DATA                         = 413;

    /**
     * LOC_API_2_BASE and LOC_API_2_SET_PE_CONFIG_PARAMS are both 2000, so the first LOC_API_2 call
     * sits on the base itself.
     */
    public static final int LOC_API_2_BASE                       = 2000;
    public static final int LOC_API_2_SET_PE_CONFIG_PARAMS       = 2000;
    public static final int LOC_API_2_SET_UTC_TIME               = 2001;
    public static final int LOC_API_2_SET_APP_ID_CONFIG_PARAMS   = 2002;
    public static final int LOC_API_2_SET_LPP_CONFIG_PARAMS      = 2003;

    public static final int LOC_API_2_GET_ZPP_INFO               = 2004; 

    public static final int LOC_API_2_READ_FROM_BATCH            = 2010; 
    public static final int LOC_API_2_READ_ACCUM_DIS             = 2011; 
    public static final int LOC_API_2_REG_EVENTS_REQ             = 2012; 
    public static final int LOC_API_2_INJECT_SENSOR_DATA_REQ     = 2013; 
    public static final int LOC_API_2_INJECT_TIMESYNC_DATA_REQ   = 2014;

    /**
     * Aliases SET_ENGINE_LOCK, so the NV settings range begins at 800, the first of the system
     * codes listed from 800 to 813.
     */
    public static final int NV_SETTINGS_START_INDEX              = SET_ENGINE_LOCK;
    public static final int PROPRIETARY_START_INDEX              = 1000;  // special code to indicate starting value of Proprietary range
    public static final int SET_CUSTOM_PDE_SERVER_ADDR      = 1001;
    public static final int GET_CUSTOM_PDE_SERVER_ADDR      = 1002;
    /**
     * Shares 1000 with PROPRIETARY_START_INDEX, so the proprietary range opens with this code,
     * followed by 1001 and 1002.
     */
    public static final int DELETE_ASSIST_DATA              = 1000;
    
    public static final int ADD_PROXIMITY_ALERT             = 1500;
    public static final int REMOVE_PROXIMITY_ALERT             = 1501;

    /**
     * Defines the starting index value for third-party Ioctl's.
     */
    public static final int THIRD_PARTY_START_INDEX = 0x40000000;

   /**
     * Type of IOCTL operation identifier.
     */
    protected int type;

    public int getType() {
        return type;
    }
    
    protected LocIOControl(int type) {
        this.type = type;
    }
    
    /**
     * Replaces the operation code after construction; nothing limits the value to the constants
     * above.
     */
    public void setType(int type) {
        this.type = type;
    }
}
