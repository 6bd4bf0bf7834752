package com.qualcomm.qct.locapi;

/**
 * Location Engine Configuration
 */
public class PEConfigParams extends LocIOControl {
    
    /*===========================================================================
     *
     *                      PRIVATE VARIABLE DECLARATION
     *
     *==========================================================================*/
  
    // used in specifying whether to use injected position for TTFF
    private int useInjectedPos;

    // used in specifying whether SV is used in PE fix
    private int filterSVUsage;

    // used in specifying whether to store assist data in GPS stack
    private int storeAssistData;


    /*===========================================================================
    *
    *                              METHOD DECLARATION
    *
    *==========================================================================*/

    public PEConfigParams() {
        // All three flags start at 0, so every getter returns false until its setter is called.
        super(LocIOControl.OPERATION_UNDEFINED);
    }

    /*---------------------------------------------------------------*/
    public boolean isUseInjectedPos() {
        // Each flag is stored as an int; the setters write only 0 or 1, and the getters report
        // true only for 1.
        return useInjectedPos == 1;
    }

    public void setUseInjectedPos(boolean flag) {
        useInjectedPos = (flag) ? 1 : 0;
    }

    /*---------------------------------------------------------------*/

    public boolean isFilterSVUsage() {
        return filterSVUsage == 1;
    }

    public void setFilterSVUsage(boolean flag) {
        filterSVUsage = (flag) ? 1 : 0;
    }

    /*---------------------------------------------------------------*/

    public boolean isStoreAssistData() {
        return storeAssistData == 1;
    }

    public void setStoreAssistData(boolean flag) {
        storeAssistData = (flag) ? 1 : 0;
    }
}
