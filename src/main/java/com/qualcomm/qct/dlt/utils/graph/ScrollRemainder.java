package com.qualcomm.qct.dlt.utils.graph;

/**
 * A scroll distance along one axis: whole pixels are handed out, and the fraction is kept and
 * added to later events, so slow drags still move the graph.
 */
public class ScrollRemainder {
    private float remainder = 0f;

    /** Adds distance (pixels) and returns its whole pixels, keeping the fraction. */
    public int take(float distance) {
        remainder += distance;
        int whole = (int) remainder;
        remainder -= whole;
        return whole;
    }
}
