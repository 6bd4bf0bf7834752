/*
 * Holds a bit mask of NMEA sentence types as an IO control whose operation is undefined. Callers
 * OR the NMEA_MASK_ values into optionsMask, and isEnabled reports whether any bit is set.
 */
package com.qualcomm.qct.locapi;

/**
 * Configuration options for NMEA reports.
 */
public class NMEAConfig extends LocIOControl {
    // NMEA report options
    public final static int NMEA_MASK_GGA        =  0x00000001;
    public final static int NMEA_MASK_RMC        =  0x00000002;
    public final static int NMEA_MASK_GSV        =  0x00000004;
    public final static int NMEA_MASK_GSA        =  0x00000008;
    public final static int NMEA_MASK_VTG        =  0x00000010;

    public final static int NMEA_MASK_GNGSA      =   0x00000100;
    public final static int NMEA_MASK_GNGNS      =   0x00000200;
    public final static int NMEA_MASK_GARMC      =   0x00000400;
    public final static int NMEA_MASK_GAGSV      =   0x00000800;
    public final static int NMEA_MASK_GAGSA      =   0x00001000;
    /**
     * GLGSV takes bit 0x80, between VTG and GNGSA, while 0x20 and 0x40 have no name here.
     */
    public final static int NMEA_MASK_GLGSV      =   0x00000080;
    public final static int NMEA_MASK_GAGGA      =   0x00004000;
    public final static int NMEA_MASK_GAVTG      =   0x00002000; 

    /**
     * Sets bits 0 through 15, which covers every named mask; the highest of these is GAGGA at
     * 0x4000.
     */
    public final static int NMEA_MASK_ALL        =   0x0000FFFF; 

    /**
     * Bit-packed individual options.
     * Individual options are OR-ed together in any combination.
     */
    protected int optionsMask = 0;

    public int getOptionsMask() {
        return optionsMask;
    }

    public void setOptionsMask(int nmeaConfigOptions) {
        this.optionsMask = nmeaConfigOptions;
    }

    public NMEAConfig() {
        super(LocIOControl.OPERATION_UNDEFINED);
    }
    
    /**
     * Any nonzero mask counts: GGA|RMC = 3 gives true, while the default 0 gives false.
     */
    public boolean isEnabled() { 
        return optionsMask != 0;
    }
}
