/*
 * Stand-in for the phone's IZat location service SDK (com.qti.location.sdk), which can't be had.
 */
package com.qti.location.sdk;

public interface IZatTestService {
    void deleteAidingData(long flags);
}
