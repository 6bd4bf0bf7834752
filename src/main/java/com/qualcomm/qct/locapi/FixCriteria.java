package com.qualcomm.qct.locapi;

/**
 * The FixCriteria class holds the desired fix criteria. The FixCriteria is
 * used to control the quality and properties of the GNSS position fixes.
 * FixCriteria gives the intermediate position and period controls.
 */
public class FixCriteria extends LocIOControl {
    /** FixCriteria valid flag - recurrence_type field. */
    public static final int VALID_RECURRENCE_TYPE        = (int)(1L << 0);
    /** FixCriteria valid flag - preferred_operation_mode field. */
    public static final int VALID_PREFERRED_OPERATION_MODE = (int)(1L << 1);
    /** FixCriteria valid flag - preferred_accuracy field. */
    public static final int VALID_PREFERRED_ACCURACY       = (int)(1L << 2);
    /**
     * FixCriteria valid flag - preferred_accuracy_level field. To be used with
     * standalone only.
     */
    public static final int VALID_PREFERRED_ACCURACY_LEVEL = (int)(1L << 9);
    /** FixCriteria valid flag - preferred_response_time field. */
    public static final int VALID_PREFERRED_RESPONSE_TIME  = (int)(1L << 3);
    /**
     * FixCriteria valid flag - intermediate_pos_report_enabled field. This
     * flag enables intermediate NMEA GGA message to be sent out with the same
     * position estimate until the next output of NMEA position.
     */
    public static final int VALID_INTERMEDIATE_POS_REPORT_ENABLED = (int)(1L << 4);
    /**
     * FixCriteria valid flag - notify_type field. This parameter is only valid
     * when the recurrence type is set to periodic fix.
     */
    public static final int VALID_NOTIFY_TYPE    = (int)(1L << 5);
    /**
     * FixCriteria valid flag - min_interval field. This parameter is only valid
     * when the recurrence type is set to periodic fix and the notify type is
     * set to reporting on time or on both time and distance.
     */
    public static final int VALID_MIN_INTERVAL   = (int)(1L << 6);
    /**
     * FixCriteria valid flag - min_distance field. This parameter is only valid
     * when the recurrence type is set to periodic fix and the notify type is
     * set to reporting on distance or on both time and distance.
     */
    public static final int VALID_MIN_DISTANCE   = (int)(1L << 7);
    /**
     * FixCriteria valid flag - min_dist_sample_interval field. This parameter
     * is only valid when the recurrence type is set to periodic fix and the
     * notify type is set to reporting on distance or on both time and distance.
     */
    public static final int VALID_MIN_DIST_SAMPLE_INTERVAL = (int)(1L << 8);

    /** FixCriteria valid flag - GPLS settings */
    public static final int VALID_GPLS_SETTINGS = (int)(1L << 10);

    /** FixCriteria valid flag - Location Batching Enabled */
    public static final int VALID_LOCBATCHING_ENABLED = (int)(1L << 11);

    /** FixCriteria valid flag - Location Batching Batch Size */
    public static final int VALID_LOCBATCHING_REQ_BATCHSIZE = (int)(1L << 12);

    /** FixCriteria valid flag - DBT Enabled */
    public static final int VALID_DBT_ENABLED = (int)(1L << 13);

    /** FixCriteria recurrence_type field - periodic fix. */
    public static final int RECURRENCE_TYPE_PERIODIC_FIX = 1;
    /** FixCriteria recurrence_type field - single fix. */
    public static final int RECURRENCE_TYPE_SINGLE_FIX   = 2;

    /** FixCriteria preferred_operation_mode field - default mode. */
    public static final int PREFERRED_OPERATION_MODE_DEFAULT         = 1;
    /**
     * FixCriteria preferred_operation_mode field - MSB (mobile
     * station(sub-scriber) based) mode.
     */
    public static final int PREFERRED_OPERATION_MODE_MSB             = 2;
    /**
     * FixCriteria preferred_operation_mode field - MSA (mobile
     * station(subscriber) assisted) mode.
     */
    public static final int PREFERRED_OPERATION_MODE_MSA             = 3;
    /** FixCriteria preferred_operation_mode field - standalone. */
    public static final int PREFERRED_OPERATION_MODE_STANDALONE      = 4;
    /** FixCriteria preferred_operation_mode field - speed optimal mode. */
    public static final int PREFERRED_OPERATION_MODE_SPEED_OPTIMAL   = 5;
    /** FixCriteria preferred_operation_mode field - accuracy optimal mode. */
    public static final int PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL = 6;
    /** FixCriteria preferred_operation_mode field - data optimal mode. */
    public static final int PREFERRED_OPERATION_MODE_DATA_OPTIMAL    = 7;
    /**
     * FixCriteria preferred_operation_mode field - CELL-ID (Cellular Identity)
     * mode.
     */
    public static final int PREFERRED_OPERATION_MODE_CELL_ID         = 8;
    
    /**
     * FixCriteria preferred_accuracy_level field - NONE.
     * Same as default, valid only for Standalone
     */
    public static final int PREFERRED_ACCURACY_LEVEL_NONE   = 0;
    /** FixCriteria preferred_accuracy_level field - LOW */
    public static final int PREFERRED_ACCURACY_LEVEL_LOW    = 1;
    /** FixCriteria preferred_accuracy_level field - MED */
    public static final int PREFERRED_ACCURACY_LEVEL_MED    = 2;
    /** FixCriteria preferred_accuracy_level field - HIGH */
    public static final int PREFERRED_ACCURACY_LEVEL_HIGH   = 3;

    /**
     * FixCriteria notify_type field - Notify periodically on time interval
     * expiration only.
     */
    public static final int NOTIFY_TYPE_ON_INTERVAL = 1;
    /**
     * FixCriteria notify_type field - Notify when distance condition is
     * satisfied.
     */
    public static final int NOTIFY_TYPE_ON_DISTANCE = 2;
    /**
     * FixCriteria notify_type field - Notify periodically on time interval
     * expiration or when distance condition is satisfied, whichever occurs
     * sooner.
     */
    public static final int NOTIFY_TYPE_ON_ANY      = 3;
    /**
     * FixCriteria notify_type field - Notify periodically when both time and
     * distance conditions are satisfied.
     */
    public static final int NOTIFY_TYPE_ON_ALL      = 4;

    /** PDR modes. */
    public static final int ENABLE_CASUAL_PDR_MODE  = 0;
    /**
     * Nothing in this class reads these PDR values. ENABLE_CASUAL_PDR_MODE is 0, so a
     * zero-initialised int holding one of them means casual, not disabled.
     */
    public static final int ENABLE_FITNESS_PDR_MODE = 1;
    public static final int DISABLE_PDR_MODE        = 2;

    /**
     * Bitmask with following valid flags:</br>
     * <b>VALID_RECURRENCE_TYPE</b></br>
     * <b>VALID_PREFERRED_OPERATION_MODE</b></br>
     * <b>VALID_PREFERRED_ACCURACY</b></br>
     * <b>VALID_PREFERRED_ACCURACY_LEVEL</b></br>
     * <b>VALID_PREFERRED_RESPONSE_TIME</b></br>
     * <b>VALID_INTERMEDIATE_POS_REPORT_ENABLED</b></br>
     * <b>VALID_NOTIFY_TYPE</b></br>
     * <b>VALID_MIN_INTERVAL</b></br>
     * <b>VALID_MIN_DISTANCE</b></br>
     * <b>VALID_MIN_DIST_SAMPLE_INTERVAL</b></br>
     */
    protected int valid_mask;

    /**
     * The recurrence type of the position session. E.g.: Single shot or
     * periodic fix. Valid choices are:</br>
     * <b>RECURRENCE_TYPE_PERIODIC_FIX</b></br>
     * <b>RECURRENCE_TYPE_SINGLE_FIX</b></br>
     */
    protected int recurrence_type;

    /**
     * The preferred GPS positioning mode. Valid choices are:
     * </br><b>PREFERRED_OPERATION_MODE_DEFAULT</b></br>
     * <b>PREFERRED_OPERATION_MODE_MSB</b></br>
     * <b>PREFERRED_OPERATION_MODE_MSA</b></br>
     * <b>PREFERRED_OPERATION_MODE_SPEED_OPTIMAL</b></br>
     * <b>PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL</b></br>
     * <b>PREFERRED_OPERATION_MODE_DATA_OPTIMAL</b></br>
     * <b>PREFERRED_OPERATION_MODE_CELL_ID</b></br>
     */
    protected int preferred_operation_mode;

    /** The preferred position fix accuracy in meter. */
    protected int preferred_accuracy;

    /**
     * The preferred accuracy level of fixes</br>
     * <b>PREFERRED_ACCURACY_LEVEL_NONE</b></br>
     * <b>PREFERRED_ACCURACY_LEVEL_LOW</b></br>
     * <b>PREFERRED_ACCURACY_LEVEL_MED</b></br>
     * <b>PREFERRED_ACCURACY_LEVEL_HIGH</b></br>
     */
    protected int preferred_accuracy_level;

    /**
     * The preferred amount of time in seconds that the client wants the client
     * fix report to be delivered by. The time is measured by the amount of
     * time that elapses after a position fix request is sent.
     */
    protected int preferred_response_time;

    /**
     * This flag enables intermediate position report to client where each NMEA
     * GGA message is sent out with the same position estimate until the next
     * output of NMEA position. The client may choose wait to get only the most
     * recent NMEA GGA if the flag is false.
     */
    protected boolean intermediate_pos_report_enabled;

    /**
     * This parameter is only valid when the recurrence type is set to periodic
     * fix. Valid choices are:</br>
     * <b>NOTIFY_TYPE_ON_INTERVAL</b></br>
     * <b>NOTIFY_TYPE_ON_DISTANCE</b></br>
     * <b>NOTIFY_TYPE_ON_ANY</b></br>
     * <b>NOTIFY_TYPE_ON_ALL</b></br>
     */
    protected int notify_type;

    /**
     * This parameter is only valid when the recurrence type is set to
     * periodic fix and the notify type is set to reporting on time or on both
     * time and distance. Units in seconds.
     */
    protected float min_interval;

    /**
     * This parameter is only valid when the recurrence type is set to periodic
     * fix and the notify type is set to reporting on distance or on both time
     * and distance. Units in meters.
     */
    protected float min_distance;

    /**
     * This parameter is only valid when the recurrence type is set to periodic
     * fix and the notify type is set to reporting on distance or on both time
     * and distance. Units in meters.
     */
    protected int min_dist_sample_interval;

    /** GPLS setting. */
    protected int gplsPriority;
    /**
     * All five GPLS fields share one flag, VALID_GPLS_SETTINGS. Once any GPLS setter runs, the
     * fields never set still read as 0 and are reported as set. toString never prints
     * gplsNumFixes.
     */
    protected int gplsNumFixes;
    protected long gplsFastestInterval;
    protected long gplsExpirationDuration;
    protected long gplsMaxWaitTime;

    /** Location Batching requested */
    protected boolean locBatchingEnabled;
    /** Location Batching requested batch size. */
    protected int locBatchingReqBatchSize;
    /** Location batching batch all position when the session fires enabled. */
    protected boolean locBatchingBatchAllPosEnabled;
    /** Location batching periodic report OTB mode enabled. */
    protected boolean locBatchingOTBEnabled;

    /** DBT (Distance based Tracking) requested */
    protected boolean dbtFeatureEnabled;
    /** DBT provide MaxLatency. */
    protected int dbtMaxLatency;

    /**
     * powerMode has no valid flag. toString treats 0 as unset, and timeBetweenMeasurement is
     * printed only when powerMode is non-zero.
     */
    protected int powerMode = 0;
    /** DBT provide Time between Measurements. */
    protected int timeBetweenMeasurement = 0;
    /** DBT BreadCrumbs Enabled. */
    protected boolean dbtBreadCrumbsEnabled;

    /**
     * Additional criteria parameters for GPS positioning mode.
     */
    public static final int ACCURACY_REQUIREMENT_NONE   = 0;
    /**
     * These use the same 0-3 numbering as PREFERRED_ACCURACY_LEVEL_*. NONE is 0, which is also the
     * default of an unset int field.
     */
    public static final int ACCURACY_REQUIREMENT_LOW    = 1;
    public static final int ACCURACY_REQUIREMENT_MEDIUM = 2;
    public static final int ACCURACY_REQUIREMENT_HIGH   = 3;

    /**
     * POWER_REQUIREMENT_NONE is 0, so an int that was never assigned already reads as NONE.
     */
    public static final int POWER_REQUIREMENT_NONE      = 0;
    public static final int POWER_REQUIREMENT_LOW       = 1;
    public static final int POWER_REQUIREMENT_MEDIUM    = 2;
    public static final int POWER_REQUIREMENT_HIGH      = 3;

    /**
     * The criteria fields have no bit in valid_mask and toString does not print them. A false or 0
     * here cannot be told apart from never set. Their setters only store the value.
     */
    protected boolean criteriaAltRequired;
    protected boolean criteriaBearingRequired;
    protected boolean criteriaSpeedRequired;
    protected boolean criteriaCostAllowed;
    protected int criteriaBearingAccuracy;
    protected int criteriaHorizontalAccuracy;
    protected int criteriaSpeedAccuracy;
    protected int criteriaVerticalAccuracy;
    protected int criteriaPowerRequirement;
    protected boolean useCriteriaParams;

    /**
     * Preferred location provider.
     */
    public static final int PREFERRED_PROVIDER_GPS          = 1;
    /**
     * The provider constants start at 1, so selLocProvider's default of 0 matches none of them
     * until setLocProvider is called.
     */
    public static final int PREFERRED_PROVIDER_NETWORK      = 2;
    public static final int PREFERRED_PROVIDER_PASSIVE      = 3;
    protected int selLocProvider;
    protected boolean useNWLocationProvider;

    /**
     * GPLS priorities.
     */
    public static final int GPLS_PRIORITY_HIGH_ACCURACY = 100;
    /**
     * The priority values are not contiguous (100, 102, 104, 105). toString prints any other
     * value, including the default 0, as "Unknown".
     */
    public static final int GPLS_PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int GPLS_PRIORITY_LOW_POWER = 104;
    public static final int GPLS_PRIORITY_NO_POWER = 105;

    /**
     * FixCriteria constructor.
     */
    public FixCriteria() {
        super(OPERATION_UNDEFINED);
    }

    /**
     * Specifies which fields are valid.</br>
     * <I>FixCriteria.VALID_RECURRENCE_TYPE</I> flag will be set if recurrence
     * type field is set.</br>
     * <I>FixCriteria.VALID_PREFERRED_OPERATION_MODE</I> flag will be set if
     * preferred operation mode field is set.</br>
     * <I>FixCriteria.VALID_PREFERRED_ACCURACY</I> flag will be set if
     * preferred accuracy field is set.</br>
     * <I>FixCriteria.VALID_PREFERRED_ACCURACY_LEVEL</I> flag will be set if
     * preferred accuracy level field is set.</br>
     * <I>FixCriteria.VALID_PREFERRED_RESPONSE_TIME</I> flag will be set if
     * preferred response/time field is set.</br>
     * <I>FixCriteria.VALID_INTERMEDIATE_POS_REPORT_ENABLED</I> flag will be
     * set if intermediate position report enabled field is set. </br>
     * <I>FixCriteria.VALID_NOTIFY_TYPE</I> flag will be set if notify type
     * field is set. </br>
     * <I>FixCriteria.VALID_MIN_INTERVAL</I> flag will be set if minimum
     * interval field is set. </br>
     * <I>FixCriteria.VALID_MIN_DISTANCE</I> flag will be set if minimum
     * distance field is set. </br>
     * <I>FixCriteria.VALID_MIN_DIST_SAMPLE_INTERVAL</I> flag will be set if
     * minimum distance interval field is set.</br>
     *
     * @return Bitmask of the valid flags
     */
    public int getValid_mask() {
        // The mask also carries the GPLS, batching and DBT bits (10-13) that the list above omits.
        // For example, calling setRecurrence_type and then setMin_interval gives 1 | 64 = 65.
        return valid_mask;
    }

    /**
     * Sets the valid mask.
     *
     * @param value mask of valid parameters
     */
    public void setValid_mask(int value) {
        // This replaces every bit at once and is the only way to clear a flag. The field values
        // stay as they were, so clearing a bit only hides a value and does not reset it.
        this.valid_mask = value;
    }

    /**
     * Returns whether FixCriteria recurrence_type field is valid.
     *
     * @return true if the valid mask contains VALID_RECURRENCE_TYPE flag.
     */
    public boolean isValidRecurrence_type() {
        // The flag only records that a setter ran. It says nothing about whether the stored value
        // is one of the listed constants.
        return (valid_mask & VALID_RECURRENCE_TYPE) != 0;
    }

    /**
     * Returns the FixCriteria recurrence_type field. The field has to be set
     * prior to returning even if FixCriteria.isValidRecurrence_type()
     * returns true.
     *
     * @return FixCriteria's recurrence_type field. Valid types are:
     *
     *         RECURRENCE_TYPE_PERIODIC_FIX.
     *
     *         RECURRENCE_TYPE_SINGLE_FIX.
     */
    public int getRecurrence_type() {
        // This returns the stored value whether or not the flag is set. If the field was never set
        // it is 0, which matches neither recurrence type.
        return recurrence_type;
    }

    /**
     * Sets FixCriteria recurrence_type field. recurrence_type field have to be
     * prepared to by using one of the following:</br>
     * <I>FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX</I> for 'periodic fix'</br>
     * <I>FixCriteria.RECURRENCE_TYPE_SINGLE_FIX</I> for 'single fix'</br>
     */
    public void setRecurrence_type(int recurrence_type) {
        // Every flagged setter sets its bit before storing and does no range check. Any value,
        // even an undefined one, marks the field valid, and no setter clears a bit.
        this.valid_mask |= VALID_RECURRENCE_TYPE;
        this.recurrence_type = recurrence_type;
    }

    /**
     * Returns whether FixCriteria preferred_operation_mode field is valid.
     */
    public boolean isValidPreferred_operation_mode() {
        return (valid_mask & VALID_PREFERRED_OPERATION_MODE) != 0;
    }

    /**
     * Returns FixCriteria preferred_operation_mode field that have to be set
     * prior to returning even if isValidPreferred_operation_mode() returns
     * true. Valid types are:</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_DEFAULT</I> for default</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_MSB</I> for MSB</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_MSA</I> for MSA</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_SPEED_OPTIMAL</I> for speed
     * optimal</br> <I>FixCriteria.PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL</I>
     * for accuracy optimal</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_DATA_OPTIMAL</I> for data
     * optimal</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_CELL_ID</I> for CELL_ID.</br>
     */
    public int getPreferred_operation_mode() {
        return preferred_operation_mode;
    }

    /**
     * Sets FixCriteria preferred_operation_mode field. preferred_operation_mode
     * field have to be prepared to by using one of the following:</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_DEFAULT</I> for default</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_MSB</I> for MSB</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_MSA</I> for MSA</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_SPEED_OPTIMAL</I> for speed
     * optimal</br> <I>FixCriteria.PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL</I>
     * for accuracy optimal</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_DATA_OPTIMAL</I> for data
     * optimal</br>
     * <I>FixCriteria.PREFERRED_OPERATION_MODE_CELL_ID</I> for CELL_ID.</br>
     */
    public void setPreferred_operation_mode(int preferred_operation_mode) {
        this.valid_mask |= VALID_PREFERRED_OPERATION_MODE;
        this.preferred_operation_mode = preferred_operation_mode;
    }

    /**
     * Returns whether FixCriteria preferred_accuracy field is valid.
     *
     * @return true if preferred_accuracy is valid
     */
    public boolean isValidPreferred_accuracy() {
        return (valid_mask & VALID_PREFERRED_ACCURACY) != 0;
    }

    /**
     * Returns FixCriteria preferred_accuracy field that has to be set prior to
     * returning even if FixCriteria.isValidPreferred_accuracy() returns true.
     */
    public int getPreferred_accuracy() {
        return preferred_accuracy;
    }

    /**
     * Sets FixCriteria preferred_accuracy field that has to be set prior to
     * returning even if FixCriteria.isValidPreferred_accuracy() returns true.
     */
    public void setPreferred_accuracy(int preferred_accuracy) {
        this.valid_mask |= VALID_PREFERRED_ACCURACY;
        this.preferred_accuracy = preferred_accuracy;
    }

    /**
     * Returns whether FixCriteria preferred_accuracy_level field is valid.
     *
     * @return true if preferred_accuracy_level is valid
     */
    public boolean isValidPreferred_accuracy_level() {
        // toString never prints this field, even when the flag is set.
        return (valid_mask & VALID_PREFERRED_ACCURACY_LEVEL) != 0;
    }

    /**
     * Returns FixCriteria preferred_accuracy_level filed, which has to be
     * set prior to returning even if FixCriteria.isValidPreferred_accuracy_level()
     * returns true.
     */
    public int getPreferred_accuracy_level() {
        return preferred_accuracy_level;
    }

    /**
     * Sets FixCriteria preferred_accuracy_level filed
     *
     */
    public void setPreferred_accuracy_level(int preferred_accuracy_level) {
        this.valid_mask |= VALID_PREFERRED_ACCURACY_LEVEL;
        this.preferred_accuracy_level = preferred_accuracy_level;
    }

    /**
     * Returns whether FixCriteria preferred_response_time field is valid.
     *
     * @return true if preferred_response_time is valid
     */
    public boolean isValidPreferred_response_time() {
        return (valid_mask & VALID_PREFERRED_RESPONSE_TIME) != 0;
    }

    /**
     * Returns FixCriteria preferred_response_time field that has to be set
     * prior to returning even if FixCriteria.isValidPreferred_response_time()
     * returns true.
     */
    public int getPreferred_response_time() {
        return preferred_response_time;
    }

    /**
     * Sets FixCriteria preferred_response_time field that has to be set
     * prior to returning even if FixCriteria.isValidPreferred_response_time()
     * returns true.
     */
    public void setPreferred_response_time(int preferred_response_time) {
        this.valid_mask |= VALID_PREFERRED_RESPONSE_TIME;
        this.preferred_response_time = preferred_response_time;
    }

    /**
     * Returns whether FixCriteria intermediate_pos_report_enabled field is
     * valid.
     *
     * @return true if the valid mask field contains
     *         VALID_INTERMEDIATE_POS_REPORT_ENABLED flag.
     */
    public boolean isValidIntermediate_pos_report_enabled() {
        return (valid_mask & VALID_INTERMEDIATE_POS_REPORT_ENABLED) != 0;
    }

    /**
     * Returns FixCriteria intermediate_pos_report_enabled field that has to be
     * set prior to returning even if
     * FixCriteria.isValidIntermediate_pos_report_enabled() returns true.
     *
     * @return true if intermediate positioning mode is enabled; false
     *         otherwise.
     */
    public boolean isIntermediate_pos_report_enabled() {
        return intermediate_pos_report_enabled;
    }

    /**
     * Sets FixCriteria intermediate_pos_report_enabled field that has to be set
     * prior to returning even if
     * FixCriteria.isValidIntermediate_pos_report_enabled() returns true.
     */
    public void setIntermediate_pos_report_enabled(boolean intermediate_pos_report_enabled) {
        this.valid_mask |= VALID_INTERMEDIATE_POS_REPORT_ENABLED;
        this.intermediate_pos_report_enabled = intermediate_pos_report_enabled;
    }

    /**
     * Returns whether FixCriteria notify_type is valid.
     *
     * @return true if valid bitmask contain VALID_NOTIFY_TYPE flag.
     */
    public boolean isValidNotify_type() {
        return (valid_mask & VALID_NOTIFY_TYPE) != 0;
    }

    /**
     * Return the FixCriteria notify_type field.
     *
     * @return FixCriteria's notify_type field that contain one of the following
     *         choices:</br>
     *         FixCriteria.NOTIFY_TYPE_ON_INTERVAL to perform periodic
     *         notifications.</br>
     *         FixCriteria.NOTIFY_TYPE_ON_ANY to notify periodically if
     *         interval expires or distance condition is satisfied.</br>
     *         FixCriteria.NOTIFY_TYPE_ON_ALL to notify periodically when both
     *         time and distance conditions are satisfied.</br>
     */
    public int getNotify_type() {
        // Nothing here checks the recurrence type. A notify type stored alongside a single-fix
        // recurrence is still returned as set.
        return notify_type;
    }

    /**
     * Sets FixCriteria notify_type field that has to be set prior to returning
     * even if FixCriteria.isValidNotify_type() returns true. Valid type are:
     * FixCriteria.NOTIFY_TYPE_ON_INTERVAL, FixCriteria.NOTIFY_TYPE_ON_DISTANCE,
     * FixCriteria.NOTIFY_TYPE_ON_ANY and FixCriteria.NOTIFY_TYPE_ON_ALL.
     */
    public void setNotify_type(int notify_type) {
        this.valid_mask |= VALID_NOTIFY_TYPE;
        // The flags are independent. Setting the notify type does not require or set
        // VALID_RECURRENCE_TYPE.
        this.notify_type = notify_type;
    }

    /**
     * Returns whether FixCriteria min_interval field is valid.
     *
     * @return true if bitmask contain VALID_MIN_INTERVAL flag, false otherwise.
     */
    public boolean isValidMin_interval() {
        return (valid_mask & VALID_MIN_INTERVAL) != 0;
    }

    /**
     * Returns FixCriteria min_interval field that has to be set prior to
     * returning even if FixCriteria.isValidMin_interval() returns true.
     */
    public float getMin_interval() {
        return min_interval;
    }

    /**
     * Sets FixCriteria min_interval field that has to be set prior to returning
     * even if FixCriteria.isValidMin_interval() returns true.
     */
    public void setMin_interval(float min_interval) {
        this.valid_mask |= VALID_MIN_INTERVAL;
        // min_interval is a float in seconds with no lower bound checked. toString prints it in
        // float form, for example 1.0.
        this.min_interval = min_interval;
    }

    /**
     * Returns whether min_distance field is valid.
     *
     * @return true if bitmask contain VALID_MIN_DISTANCE flag, false otherwise.
     */
    public boolean isValidMin_distance() {
        return (valid_mask & VALID_MIN_DISTANCE) != 0;
    }

    /**
     * Returns FixCriteria min_distance field that has to be set prior to
     * returning even if FixCriteria.isValidMin_distance() returns true.
     */
    public float getMin_distance() {
        return min_distance;
    }

    /**
     * Sets FixCriteria min_distance field that has to be set prior to returning
     * even if FixCriteria.isValidMin_distance() returns true.
     */
    public void setMin_distance(float min_distance) {
        this.valid_mask |= VALID_MIN_DISTANCE;
        this.min_distance = min_distance;
    }

    /**
     * Returns whether FixCriteria min_dist_sample_interval field is valid.
     *
     * @return true if bitmask contain VALID_MIN_DIST_SAMPLE_INTERVAL flag,
     *         false otherwise.
     */
    public boolean isValidMin_dist_sample_interval() {
        return (valid_mask & VALID_MIN_DIST_SAMPLE_INTERVAL) != 0;
    }

    /**
     * Returns FixCriteria min_dist_sample_interval field that has to be set
     * prior to returning even if FixCriteria.isValidMin_dist_sample_interval()
     * returns true.
     */
    public int getMin_dist_sample_interval() {
        return min_dist_sample_interval;
    }

    /**
     * Sets FixCriteria min_dist_sample_interval field that has to be set prior
     * to returning even if FixCriteria.isValidMin_dist_sample_interval()
     * returns true.
     */
    public void setMin_dist_sample_interval(int min_dist_sample_interval) {
        this.valid_mask |= VALID_MIN_DIST_SAMPLE_INTERVAL;
        // Unlike min_distance, this is an int. toString prints it with an "m" suffix.
        this.min_dist_sample_interval = min_dist_sample_interval;
    }

    // ===================== criteria params
    public boolean isCriteriaAltRequired() {
        // Every accessor in this section reads or writes its field directly and never touches
        // valid_mask.
        return criteriaAltRequired;
    }

    public void setCriteriaAltRequired(boolean criteriaAltRequired) {
        this.criteriaAltRequired = criteriaAltRequired;
    }

    public boolean isCriteriaBearingRequired() {
        return criteriaBearingRequired;
    }

    public void setCriteriaBearingRequired(boolean criteriaBearingRequired) {
        this.criteriaBearingRequired = criteriaBearingRequired;
    }

    public boolean isCriteriaSpeedRequired() {
        return criteriaSpeedRequired;
    }

    public void setCriteriaSpeedRequired(boolean criteriaSpeedRequired) {
        this.criteriaSpeedRequired = criteriaSpeedRequired;
    }

    public boolean isCriteriaCostAllowed() {
        return criteriaCostAllowed;
    }

    public void setCriteriaCostAllowed(boolean criteriaCostAllowed) {
        this.criteriaCostAllowed = criteriaCostAllowed;
    }

    public int getCriteriaBearingAccuracy() {
        return criteriaBearingAccuracy;
    }

    public void setCriteriaBearingAccuracy(int criteriaBearingAccuracy) {
        this.criteriaBearingAccuracy = criteriaBearingAccuracy;
    }

    public int getCriteriaHorizontalAccuracy() {
        return criteriaHorizontalAccuracy;
    }

    public void setCriteriaHorizontalAccuracy(int criteriaHorizontalAccuracy) {
        this.criteriaHorizontalAccuracy = criteriaHorizontalAccuracy;
    }

    public int getCriteriaSpeedAccuracy() {
        return criteriaSpeedAccuracy;
    }

    public void setCriteriaSpeedAccuracy(int criteriaSpeedAccuracy) {
        this.criteriaSpeedAccuracy = criteriaSpeedAccuracy;
    }

    public int getCriteriaVerticalAccuracy() {
        return criteriaVerticalAccuracy;
    }

    public void setCriteriaVerticalAccuracy(int criteriaVerticalAccuracy) {
        this.criteriaVerticalAccuracy = criteriaVerticalAccuracy;
    }

    public int getCriteriaPowerRequirement() {
        return criteriaPowerRequirement;
    }

    public void setCriteriaPowerRequirement(int criteriaPowerRequirement) {
        this.criteriaPowerRequirement = criteriaPowerRequirement;
    }

    public boolean isUseCriteriaParams() {
        return useCriteriaParams;
    }

    public void setUseCriteriaParams(boolean useCriteriaParams) {
        this.useCriteriaParams = useCriteriaParams;
    }

    public int getLocProvider() {
        return selLocProvider;
    }

    public void setLocProvider(int provider) {
        // The provider is stored unchecked and has no valid flag. Values outside
        // PREFERRED_PROVIDER_* are kept as given.
        this.selLocProvider = provider;
    }

    public boolean isValidGpls_Setting() {
        // One bit covers all five GPLS fields, so it cannot tell you which of them were actually
        // set.
        return (valid_mask & VALID_GPLS_SETTINGS) != 0;
    }

    public int getGplsPriority() {
        return gplsPriority;
    }

    public void setGplsPriority(int mode) {
        // Each GPLS setter sets the same shared bit. Calling only setGplsPriority still makes
        // toString print the three interval fields, at their default 0.
        this.valid_mask |= VALID_GPLS_SETTINGS;
        this.gplsPriority = mode;
    }

    public int getGplsNumFixes() {
        return gplsNumFixes;
    }

    public void setGplsNumFixes(int count) {
        this.valid_mask |= VALID_GPLS_SETTINGS;
        // The fix count is marked valid through the shared bit, but toString never prints it.
        this.gplsNumFixes = count;
    }

    public long getGplsFastestInterval() {
        return gplsFastestInterval;
    }

    public void setGplsFastestInterval(long msec) {
        this.valid_mask |= VALID_GPLS_SETTINGS;
        // A negative value is stored as given. toString then omits that line, while 0 is printed.
        this.gplsFastestInterval = msec;
    }

    public long getGplsExpirationDuration() {
        return gplsExpirationDuration;
    }

    public void setGplsExpirationDuration(long msec) {
        this.valid_mask |= VALID_GPLS_SETTINGS;
        this.gplsExpirationDuration = msec;
    }

    public long getGplsMaxWaitTime() {
        return gplsMaxWaitTime;
    }

    public void setGplsMaxWaitTime(long msec) {
        this.valid_mask |= VALID_GPLS_SETTINGS;
        this.gplsMaxWaitTime = msec;
    }

    public boolean isValidLocBatchingEnabled() {
        return (valid_mask & VALID_LOCBATCHING_ENABLED) != 0;
    }

    public boolean getLocBatchingEnabled(){
        return locBatchingEnabled;
    }

    public void setLocBatchingEnabled(boolean bEnabled){
        this.valid_mask |= VALID_LOCBATCHING_ENABLED;
        this.locBatchingEnabled = bEnabled;
    }

    public boolean isValidLocBatchingReqBatchSize() {
        return (valid_mask & VALID_LOCBATCHING_REQ_BATCHSIZE) != 0;
    }

    public int getLocBatchingReqBatchSize(){
        return locBatchingReqBatchSize;
    }

    public void setLocBatchingReqBatchSize(int nSize){
        this.valid_mask |= VALID_LOCBATCHING_REQ_BATCHSIZE;
        // This has its own flag, but toString prints the batch size whenever batching is enabled
        // and ignores this flag. The result is 0 when the size was never set.
        this.locBatchingReqBatchSize = nSize;
    }

    public boolean getLocBatchingBatchAllPosEnabled() {
        return locBatchingBatchAllPosEnabled;
    }

    public void setLocBatchingBatchAllPosEnabled(boolean bEnabled) {
        // BatchAllPos and OTB have no valid flags. toString prints them only under an enabled
        // batching session.
        this.locBatchingBatchAllPosEnabled = bEnabled;
    }

    public boolean getLocBatchingOTBEnabled() {
        return locBatchingOTBEnabled;
    }

    public void setLocBatchingOTBEnabled(boolean bEnabled) {
        this.locBatchingOTBEnabled = bEnabled;
    }

    public boolean isValidDbtFeatureEnabled() {
        return (valid_mask & VALID_DBT_ENABLED) != 0;
    }

    public boolean getDbtFeatureEnabled(){
        return dbtFeatureEnabled;
    }

    public void setDbtFeatureEnabled(boolean bEnabled){
        this.valid_mask |= VALID_DBT_ENABLED;
        // The DBT bit gates the printing of dbtMaxLatency and dbtBreadCrumbsEnabled, and those two
        // have no flags of their own.
        this.dbtFeatureEnabled = bEnabled;
    }

    public int getDbtMaxLatency(){
        return dbtMaxLatency;
    }

    public void setDbtMaxLatency(int nLatency){
        // There is no valid flag for latency. toString prints it only when the DBT flag is set and
        // dbtFeatureEnabled is true.
        this.dbtMaxLatency = nLatency;
    }

    public int getPowerMode(){
        return powerMode;
    }

    public void setPowerMode(int nPowerMode){
        // The power mode has no flag and 0 doubles as "unset". A real mode value of 0 would be
        // left out of toString.
        this.powerMode = nPowerMode;
    }

    public int getTimeBetweenMeasurement(){
        return timeBetweenMeasurement;
    }

    public void setTimeBetweenMeasurement(int nTimeBetweenMeasurement){
        this.timeBetweenMeasurement = nTimeBetweenMeasurement;
    }

    public boolean getDbtBreadCrumbsEnabled(){
        return dbtBreadCrumbsEnabled;
    }

    public void setDbtBreadCrumbsEnabled(boolean bEnabled){
        this.dbtBreadCrumbsEnabled = bEnabled;
    }

    /**
     * Natural language presentation of the criteria parameters.
     *
     * @return Location Criteria description
     */
    @Override
    public String toString() {
        // The output order is fixed. The flagged base fields print "not set" when their flag is
        // clear, but the GPLS, batching, DBT and power sections are left out entirely.
        String str = new String();
        // The mask is printed in decimal, for example "valid_mask '65'" for recurrence type plus
        // minimum interval.
        str += "valid_mask '" + valid_mask + "'\n";
        if (isValidRecurrence_type()) {
            str += "recurrence_type: '";
            // When the flag is set but the value is neither 1 nor 2, as with
            // setRecurrence_type(0), this prints "Error undefined type".
            if (recurrence_type == FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX)
                str += "Periodic fix";
            else if (recurrence_type == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX)
                str += "Single fix";
            else
                str += "Error undefined type";
            str += "'\n";
        } else
            str += "recurrence_type: not set\n";
        if (isValidPreferred_operation_mode()) {
            str += "preferred_operation_mode: '";
            switch (preferred_operation_mode) {
            case FixCriteria.PREFERRED_OPERATION_MODE_DEFAULT:
                str += "Default";
                break;
            case FixCriteria.PREFERRED_OPERATION_MODE_MSB:
                str += "MSB";
                break;
            case FixCriteria.PREFERRED_OPERATION_MODE_MSA:
                str += "MSA";
                break;
            // STANDALONE (4) is recognised here even though the field comment does not list it.
            case FixCriteria.PREFERRED_OPERATION_MODE_STANDALONE:
                str += "Standalone";
                break;
            case FixCriteria.PREFERRED_OPERATION_MODE_SPEED_OPTIMAL:
                str += "Speed optimal";
                break;
            case FixCriteria.PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL:
                str += "Accuracy optimal";
                break;
            case FixCriteria.PREFERRED_OPERATION_MODE_DATA_OPTIMAL:
                str += "Data optimal";
                break;
            case FixCriteria.PREFERRED_OPERATION_MODE_CELL_ID:
                str += "Cell ID";
                break;
            default:
                str += "Undefined type";
            }
            str += "'\n";
        } else
            str += "preferred_operation_mode: not set\n";

        // preferred_accuracy_level has no line in this output, even when its flag is set.
        if (isValidPreferred_accuracy())
            str += "preferred_accuracy: '" + preferred_accuracy + "' m\n";
        else
            str += "preferred_accuracy: not set\n";
        if (isValidPreferred_response_time())
            str += "preferred_response_time: '" + preferred_response_time + "' s\n";
        else
            str += "preferred_response_time: not set\n";
        if (isValidIntermediate_pos_report_enabled())
            str += "intermediate_pos_report_enabled: '" + intermediate_pos_report_enabled + "'\n";
        else
            str += "intermediate_pos_report_enabled: not set\n";
        if (isValidNotify_type()) {
            str += "notify_type: '";
            switch (notify_type) {
            case FixCriteria.NOTIFY_TYPE_ON_INTERVAL:
                str += "Interval";
                break;
            case FixCriteria.NOTIFY_TYPE_ON_DISTANCE:
                str += "Distance";
                break;
            case FixCriteria.NOTIFY_TYPE_ON_ANY:
                str += "Any";
                break;
            case FixCriteria.NOTIFY_TYPE_ON_ALL:
                str += "All";
                break;
            default:
                str += "Undefined";
                break;
            }
            str += " '\n";
        } else
            str += "notify_type: not set\n";

        if (isValidMin_interval())
            str += "min_interval: '" + min_interval + "' s\n";
        else
            str += "min_interval: not set\n";
        if (isValidMin_distance())
            str += "min_distance: '" + min_distance + "' m\n";
        else
            str += "min_distance: not set\n";
        if (isValidMin_dist_sample_interval())
            str += "min_dist_sample_interval: '" + min_dist_sample_interval + "' m\n";
        else
            str += "min_dist_sample_interval: not set\n";

        if (isValidGpls_Setting()) {
            str += "GPLS Priority: ";
            switch (gplsPriority) {
                case GPLS_PRIORITY_HIGH_ACCURACY:
                    str += "High Accuracy";
                    break;
                case GPLS_PRIORITY_BALANCED_POWER_ACCURACY:
                    str += "Balanced Power Accuracy";
                    break;
                case GPLS_PRIORITY_LOW_POWER:
                    str += "Low Power";
                    break;
                case GPLS_PRIORITY_NO_POWER:
                    str += "No Power";
                    break;
                default:
                    str += "Unknown";
                    break;
            }
            str += " \n";
            // The checks use >= 0, so the default 0 of an unset GPLS field is printed. Only
            // negative values are skipped.
            if (gplsFastestInterval >= 0) {
                str += "GPLS Fastest Interval: " + gplsFastestInterval + "\n";
            }
            if (gplsExpirationDuration >= 0) {
                str += "GPLS Expiration Duration: " + gplsExpirationDuration + "\n";
            }
            if (gplsMaxWaitTime >= 0) {
                str += "GPLS Max Wait Time: " + gplsMaxWaitTime + "\n";
            }
        }

        if (isValidLocBatchingEnabled()) {
            str += "Location Batching Enabled: " + (getLocBatchingEnabled() ? "true" : "false");
            str += " \n";
            // The batching details are printed only when batching is enabled, not just when its
            // flag is set. When enabled, the batch size is printed without checking
            // VALID_LOCBATCHING_REQ_BATCHSIZE.
            if(locBatchingEnabled){
                str += "Location Batching Requested Batch Size: " + locBatchingReqBatchSize;
                str += " \n";
                str += "Location Batching Batch All Pos Enabled: " + (getLocBatchingBatchAllPosEnabled() ? "true" : "false");
                str += " \n";
                str += "Location Batching OTB Enabled: " + (getLocBatchingOTBEnabled() ? "true" : "false");
                str += " \n";
            }
        }

        if (isValidDbtFeatureEnabled()) {
            str += "DBT Enabled: " + (dbtFeatureEnabled ? "true" : "false");
            str += " \n";
            // As with batching, the DBT details appear only when both the DBT flag is set and the
            // feature is enabled.
            if(dbtFeatureEnabled){
                str += "DBT MaxLatency: " + dbtMaxLatency;
                str += " \n";
                str += "DBT Bread Crumbs Enabled: " + (dbtBreadCrumbsEnabled ? "true" : "false");
                str += " \n";
            }
        }

        // When powerMode is 0, both the power mode and timeBetweenMeasurement are left out.
        if(powerMode != 0){
                str += "Power Mode: " + powerMode;
                str += " \n";
                str += "Time Between Measurement: " + timeBetweenMeasurement;
                str += " \n";
        }

        return str;
    }
}
