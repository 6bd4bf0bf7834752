package com.qualcomm.qct.locapi;

/**
 * The LPP configuration parameters.
 */
public class LPPConfigParams extends LocIOControl {
    /** Indicates disable operation mode. */
    public static final int LPP_CONFIG_DISABLE      = 0;
    /**
     * Indicates enable operation mode in user plane.
     */
    public static final int LPP_CONFIG_ENABLE_USER_PLANE_V02 = 1;
    /**
     * Indicates enable operation mode in control plane.
     */
    public static final int LPP_CONFIG_ENABLE_CONTROL_PLANE_V02 = 2;

    /**
     * To turn it ON or OFF from Java
     */
    private int lppInjectEnabled;

    /**
     * Indicates the LPP operation mode
     */
    private int lppMode;
    /**
     * LPPConfigParams constructor.
     */
    public LPPConfigParams() {
        super(OPERATION_UNDEFINED);
    }

    public boolean isLppInjectEnabled() {
        // Only the exact value 1 counts as enabled. The setter writes just 0 or 1.
        return lppInjectEnabled == 1;
    }

    public void setLppInjectEnabled(boolean enable) {
        this.lppInjectEnabled = enable ? 1 : 0;
    }

    /**
     * Method getLppMode.
     * @return int
     */
    public int getLppMode() {
        // The default 0 equals LPP_CONFIG_DISABLE.
        return lppMode;
    }

    /**
     * Method setLppMode.
     * @param lppMode Indicates the LPP operation mode
     */
    public void setLppMode(int lppMode) {
        // The mode is stored unchecked, so values other than 0, 1 or 2 are kept as given.
        this.lppMode = lppMode;
    }

}
