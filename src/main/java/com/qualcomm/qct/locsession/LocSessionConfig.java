/*
 * Declares an empty configuration class with no fields or methods.
 */
package com.qualcomm.qct.locsession;

public class LocSessionConfig {

}
