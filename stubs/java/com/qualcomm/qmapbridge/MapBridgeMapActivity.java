/*
 * Stand-in for the vendor's map bridge (com.qualcomm.qmapbridge), which can't be had.
 * isDump() tells whether the phone has no maps ("dump" build): false, so the map views are used,
 * unless the system property qmapbridge.dump is "true".
 */
package com.qualcomm.qmapbridge;

public class MapBridgeMapActivity {
    public static boolean isDump() {
        return Boolean.getBoolean("qmapbridge.dump");
    }
}
