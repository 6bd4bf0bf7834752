/*
 * Holds a horizontal position error as north and east parts, an absolute size and a validity flag.
 * The natural order sorts larger absolute errors first.
 */
package com.qualcomm.qct.dlt;

public class HorizError implements Comparable {

	protected float errNorth = 0;
	protected float errEast = 0;
	protected float errAbsolute = 0;
	protected boolean valid = false;
	
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid; 
	}	
	public float getErrNorth() {
		return errNorth;
	}
	public void setErrNorth(float errNorth) {
		this.errNorth = errNorth;
	}
	public float getErrEast() {
		return errEast;
	}
	public void setErrEast(float errEast) {
		this.errEast = errEast;
	}
	public float getErrAbsolute() {
		return errAbsolute;
	}
	public void setErrAbsolute(float errAbsolute) {
		this.errAbsolute = errAbsolute;
	}
	
	/**
	 * Same descending order as compareTo, taking two errors; the class does not implement
	 * Comparator, so this is only a plain method.
	 */
	public int compare(HorizError e1, HorizError  e2) 
	{
		return e1.errAbsolute > e2.errAbsolute ? -1 : (e1.errAbsolute == e2.errAbsolute ? 0 : 1);
	}

	@Override
	public int compareTo(Object anotherError) {
		// Example: an errAbsolute of 5.0 against 2.0 gives -1, so sorting puts 5.0 first. A NaN on
		// either side gives 1, and an argument that is not a HorizError throws ClassCastException.
		return errAbsolute > ((HorizError) anotherError).errAbsolute ? -1 : (errAbsolute == ((HorizError) anotherError).errAbsolute ? 0 : 1);
	}
	
}
