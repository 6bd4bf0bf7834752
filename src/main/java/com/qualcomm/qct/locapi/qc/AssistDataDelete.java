/*
 * A control request tagged DELETE_ASSIST_DATA that carries which assistance data to delete.
 */
package com.qualcomm.qct.locapi.qc;

import com.qualcomm.qct.locapi.LocIOControl;

public class AssistDataDelete extends LocIOControl
{
    protected int assistDataType;

    public AssistDataDelete(int assistDataType)
    {
        super(DELETE_ASSIST_DATA);
        this.assistDataType = assistDataType;
    }
}
