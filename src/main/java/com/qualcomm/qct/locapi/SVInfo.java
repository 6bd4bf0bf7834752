/*
 * Holds one satellite's fields from a location report, each paired with a bit in valid_mask so a
 * reader can tell which fields were filled in. Every typed setter ORs its bit into the mask before
 * storing the value, and each isValid accessor tests that bit. The plain getters return the stored
 * value whether or not its bit is set. getSignalType derives a band name from system and
 * carrierFrequencyHz, and isInUse is the one getter that folds its valid bit into its result.
 */
package com.qualcomm.qct.locapi;

public class SVInfo {

    /**
     * System codes run from 1 to 8 and are what getSignalType compares system against; a system
     * left at 0 matches none of them and falls through to "L1".
     */
    public static final int SYSTEM_GPS = 0x00000001;
    public static final int SYSTEM_GALILEO = 0x00000002;
    public static final int SYSTEM_SBAS = 0x00000003;
    public static final int SYSTEM_COMPASS = 0x00000004;
    public static final int SYSTEM_GLONASS = 0x00000005;
    public static final int SYSTEM_BDS = 0x00000006;
    public static final int SYSTEM_QZSS = 0x00000007;
    public static final int SYSTEM_IRNSS = 0x00000008;
    /**
     * Values meant for process_status; nothing in this class checks that a stored value is one of
     * them.
     */
    public static final int PROCESS_STATUS_IDLE = 0x00000001;
    public static final int PROCESS_STATUS_SEARCH = 0x00000002;
    public static final int PROCESS_STATUS_TRACK = 0x00000003;
    /**
     * Both values are multiples of 128 lying between 2^30 and 2^31, where float steps are 128, so
     * each is exactly a float; a float set from 1575420000 rounds to 1575420032 and then equals L1
     * in getSignalType.
     */
    public static final double L1_CARRIER_FREQUENCY_HZ = 1.575420032E09;
    public static final double L5_CARRIER_FREQUENCY_HZ = 1.176450048E09;

    /**
     * Starts at 0, so a fresh object reports every field as invalid while the getters return Java
     * defaults (0 or false).
     */
    protected int valid_mask;
    protected int system;
    protected short prn;
    protected byte health_status;
    protected int process_status;
    protected boolean has_eph;
    protected boolean has_alm;
    protected float elevation;
    protected float azimuth;
    protected float snr;
    protected boolean inUse;
    protected float carrierFrequencyHz;

    /**
     * Each flag is a distinct single bit from 0x1 to 0x400, so they combine by OR; setting system
     * and then snr leaves the mask at 0x101.
     */
    public static final int VALID_SYSTEM = 0x00000001;
    public static final int VALID_PRN = 0x00000002;
    public static final int VALID_HEALTH_STATUS = 0x00000004;
    public static final int VALID_PROCESS_STATUS = 0x00000008;
    public static final int VALID_HAS_EPH = 0x00000010;
    public static final int VALID_HAS_ALM = 0x00000020;
    public static final int VALID_ELEVATION = 0x00000040;
    public static final int VALID_AZIMUTH = 0x00000080;
    public static final int VALID_SNR = 0x00000100;
    public static final int VALID_INUSE = 0x00000200;
    public static final int VALID_CARRIER_FREQUENCY_HZ = 0x00000400;

    public int getValid_mask() {
        return valid_mask;
    }

    /**
     * Replaces the whole mask, so it can clear bits set by earlier setters without resetting the
     * stored values; a later field setter ORs its own bit back on top.
     */
    public void setValid_mask(int valid_mask ) {
        this.valid_mask = valid_mask;
    }

    public boolean isValidSystem() {
        // Masking first keeps other bits out of the test: with a mask of 0x101 this is true, with
        // 0x100 it is false.
        return ( (valid_mask & VALID_SYSTEM) == VALID_SYSTEM );
    }

    public int getSystem() {
        return system;
    }

    public void setSystem( int system ) {
        valid_mask |= VALID_SYSTEM;
        this.system = system;
    }

    public boolean isValidPrn() {
        return ( (valid_mask & VALID_PRN) == VALID_PRN );
    }

    public short getPrn() {
        return prn;
    }

    public void setPrn( short prn ) {
        valid_mask |= VALID_PRN;
        this.prn = prn;
    }

    public boolean isValidHealthStatus() {
        return ( (valid_mask & VALID_HEALTH_STATUS) == VALID_HEALTH_STATUS );
    }

    public byte getHealth_status() {
        return health_status;
    }

    public void setHealth_status( byte health_status ) {
        valid_mask |= VALID_HEALTH_STATUS;
        this.health_status = health_status;
    }

    public boolean isValidProcessStatus() {
        return ( (valid_mask & VALID_PROCESS_STATUS) == VALID_PROCESS_STATUS );
    }

    public int getProcess_status() {
        return process_status;
    }

    public void setProcess_status( int process_status ) {
        valid_mask |= VALID_PROCESS_STATUS;
        this.process_status = process_status;
    }

    public boolean isValidEph() {
        return ( (valid_mask & VALID_HAS_EPH) == VALID_HAS_EPH );
    }

    public boolean isHas_eph() {
        return has_eph;
    }

    public void setHas_eph( boolean has_eph ) {
        valid_mask |= VALID_HAS_EPH;
        this.has_eph = has_eph;
    }

    public boolean isValidAlm() {
        return ( (valid_mask & VALID_HAS_ALM) == VALID_HAS_ALM );
    }

    public boolean isHas_alm() {
        return has_alm;
    }

    public void setHas_alm( boolean has_alm ) {
        valid_mask |= VALID_HAS_ALM;
        this.has_alm = has_alm;
    }

    public boolean isValidElevation() {
        return ( (valid_mask & VALID_ELEVATION) == VALID_ELEVATION );
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation( float elevation ) {
        valid_mask |= VALID_ELEVATION;
        this.elevation = elevation;
    }

    public boolean isValidAzimuth() {
        return ( (valid_mask & VALID_AZIMUTH) == VALID_AZIMUTH );
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth( float azimuth ) {
        valid_mask |= VALID_AZIMUTH;
        this.azimuth = azimuth;
    }

    public boolean isValidSnr() {
        return ( (valid_mask & VALID_SNR) == VALID_SNR );
    }

    public float getSnr() {
        return snr;
    }

    public void setSnr( float snr ) {
        valid_mask |= VALID_SNR;
        this.snr = snr;
    }

    public boolean isValidCarrierFrequencyHz() {
        return ( (valid_mask & VALID_CARRIER_FREQUENCY_HZ) == VALID_CARRIER_FREQUENCY_HZ );
    }

    public float getCarrierFrequencyHz() {
        return carrierFrequencyHz;
    }

    /**
     * Stores the float as given; because getSignalType matches only by exact equality, a value one
     * float step (128 Hz here) away from a constant maps to the system's default band.
     */
    public void setCarrierFrequencyHz( float CarrFreqyHz ) {
        valid_mask |= VALID_CARRIER_FREQUENCY_HZ;
        this.carrierFrequencyHz = CarrFreqyHz;
    }

    /**
     * Maps the system and the exact carrier frequency to a band name. Neither valid bit is
     * checked. An unset carrier (0) or any frequency other than the two constants gives the
     * system's first band. The systems are tested by their SYSTEM_ constants. SBAS, COMPASS and
     * unknown systems give "L1", and GLONASS always gives "G1".
     */
    public String getSignalType() {
        String signalType;
        // Each system code appears in exactly one test, so exactly one branch assigns signalType
        // before it is returned.
        if( system  == SYSTEM_GPS ) {
            // The float field is widened to double for the compare; widening is exact, so equality
            // holds only when the stored float already equals the constant.
            if( L1_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "L1";
            else if ( L5_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "L5";
            else
                signalType = "L1";
        } else if( system == SYSTEM_GALILEO ) {
           //Galileo
            if( L1_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "E1";
            else if ( L5_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "E5a";
            else
                signalType = "E1";
        } else if( system == SYSTEM_QZSS ) {
            //QZSS
            if( L1_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "L1";
            else if ( L5_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "L5";
            else
                signalType = "L1";
        } else if( system == SYSTEM_GLONASS ) {
            //Glonass
            signalType = "G1";
        } else if( system == SYSTEM_BDS ) {
            //BDS
            if( L5_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "B2a";
            else // Default B1 ( also the case for L1 )
                signalType = "B1";
        } else if( system == SYSTEM_IRNSS ) {
            // NAVIC
            if( L5_CARRIER_FREQUENCY_HZ == carrierFrequencyHz )
                signalType = "L5";
            else // Default L1
                signalType = "L1";
        } else
            signalType = "L1";

        return signalType;
    }

    public boolean isInUse() {
        // Unlike the other getters this needs the valid bit as well: after setInUse(true) then
        // setValid_mask(0) it returns false, though inUse is still true.
        return ( ( (valid_mask & VALID_INUSE) == VALID_INUSE ) && inUse );
    }

    public void setInUse(boolean inUse_b) {
        valid_mask |= VALID_INUSE;
        this.inUse = inUse_b;
    }

}
