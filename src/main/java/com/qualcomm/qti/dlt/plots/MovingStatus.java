/*
 * Holds one timestamped movement status sample and maps status codes to ARGB colors for drawing.
 * The status constants run 0 to 8 and index the color table directly.
 */
package com.qualcomm.qti.dlt.plots;

public class MovingStatus {
    public long utcTs;
    public float tbf;
    public int status;

    public static final int FIX_REPORT = 0;
    public static final int MOVING_STATIC = 1;
    public static final int MOVING_PSEUDOSTATIC = 2;
    public static final int MOVING_WALKING = 3;
    public static final int MOVING_RUNNING = 4;
    public static final int MOVING_DRIVING = 5;
    public static final int MOVING_TRAIN = 6;
    public static final int MOVING_BIKING = 7;
    public static final int BATCH_FULL_IND = 8;

    public static final int COLOR_FIX = 0xFF00FF00;         // green
    public static final int COLOR_STATIC = 0xFFA52A2A;      // brown
    public static final int COLOR_PSEUDOSTATIC = 0xFF0000FF;// blue
    public static final int COLOR_WALKING = 0xFF008000;     // dark green
    public static final int COLOR_RUNNING = 0xFF800080;     // purple
    public static final int COLOR_DRIVING = 0xFFFFFF00;     // yellow
    public static final int COLOR_TRAIN = 0xFFF4A460;       // sandy brown
    public static final int COLOR_BIKING = 0xFF00FFFF;
    public static final int COLOR_BATCH_FULL = 0xFFFF0000;  // red
    public static final int COLOR_UNKNOWN = 0xFFFFFFFF;

    /**
     * The order must match the status constants, because GetStatusColor uses the status value as
     * the array index.
     */
    final static int[] STATUSCOLORS = {
            COLOR_FIX, COLOR_STATIC, COLOR_PSEUDOSTATIC, COLOR_WALKING, COLOR_RUNNING,
            COLOR_DRIVING, COLOR_TRAIN, COLOR_BIKING, COLOR_BATCH_FULL};

    /**
     * Statuses 0 through BATCH_FULL_IND get their table color. Anything else, such as -1 or 9,
     * gets opaque white.
     */
    public static int GetStatusColor(int status) {
        int result = COLOR_UNKNOWN;

        if (status >= 0 && status <= BATCH_FULL_IND) {
            result = STATUSCOLORS[status];
        }

        return result;
    }
}
