/*
 * Request object for the LOC_API_2_INJECT_SENSOR_DATA_REQ control, holding the command text to
 * inject.
 */
package com.qualcomm.qti.locapi;

import com.qualcomm.qct.locapi.LocIOControl;

public class InjectSensorDataReq extends LocIOControl {
	private String strInjectCmd;
	
	public InjectSensorDataReq() {
		super(LOC_API_2_INJECT_SENSOR_DATA_REQ);
	}
	
	public String getInjectCmdString() {
		return strInjectCmd;
	}
	
	public void setInjectCmdString(String _strInjectCmd) {
		strInjectCmd = _strInjectCmd;
	}

}
