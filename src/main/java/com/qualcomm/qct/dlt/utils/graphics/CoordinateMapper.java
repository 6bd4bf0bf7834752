package com.qualcomm.qct.dlt.utils.graphics;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The {@link CoordinateMapper} class provides the ability to map coordinates from a rectangle in a world space to a rectangle in screen
 * space, and then back. It assumes that all defining rectangles are aligned along the Cartesian X and Y axes.  It is important that a
 * rectangle provide its left and right values, as well as its top and bottom values - not its left, top, width and height values.
 *
 * <p>Internally, the class uses a transformation matrix to do the mappings.</p>
 */
public class CoordinateMapper {
    private final static String TAG = CoordinateMapper.class.getSimpleName();

    // Defines the various ways to scale the view in relation to its associated rectangle.
    public final static int SCALE_FILL = 1;         // Stretch or shrink the view to fill the rectangle
    public final static int SCALE_CENTER = 2;       // Center the scaled view in the rectangle
    public final static int SCALE_END = 3;          // Position the scaled view at the end of one scale axis

    // The matrix specifying the transformation from a world rectangle to a screen rectangle
    protected Matrix worldToScreenMatrix = new Matrix();

    // The scaling values from the world matrix
    protected float worldToScreenScaleX = 1.0f;
    protected float worldToScreenScaleY = 1.0f;

    // The matrix specifying the transformation from a screen rectangle to a world rectangle
    protected Matrix screenToWorldMatrix;

    // The scaling values from the screen matrix
    protected float screenToWorldScaleX = 1.0f;
    protected float screenToWorldScaleY = 1.0f;

    /**
     * Returns the world to screen mapping matrix.
     *
     * @return Returns the matrix specifying the mapping from world to screen coordinate.
     */
    public Matrix getWorldToScreenMatrix() {return worldToScreenMatrix;}

    /**
     * Sets the world to screen mapping matrix.
     *
     * @param worldToScreenMatrix The matrix that specifies the mapping from world to screen
     */
    public void setWorldToScreenMatrix(Matrix worldToScreenMatrix) {this.worldToScreenMatrix = worldToScreenMatrix;}

    /**
     * Returns the current world space scaling on the X axis.
     *
     * @return Returns the scaling from world to screen coordinates on the X axis.
     */
    public float getWorldToScreenScaleX() {return worldToScreenScaleX;}

    /**
     * Returns the current world space scaling on the Y axis.
     *
     * @return Returns the scaling from world to screen coordinates on the Y axis.
     */
    public float getWorldToScreenScaleY() {return worldToScreenScaleY;}

    /**
     * Returns the current screen space scaling on the X axis.
     *
     * @return Returns the scaling from screen to world coordinates on the X axis.
     */
    public float getScreenToWorldScaleX() {return screenToWorldScaleX;}

    /**
     * Returns the current screen space scaling on the Y axis.
     *
     * @return Returns the scaling from screen to world coordinates on the Y axis.
     */
    public float getScreenToWorldScaleY() {return screenToWorldScaleY;}

    /**
     * Maps a world space point to the screen space point specified by the mapping matrix.
     *
     * @param coords coordinates to be mapped in world space
     * @param sp mapped coordinates in screen space
     */
    public void worldToScreen(float[] coords, Point sp) {
        // mapPoints writes the result back into coords, so the caller's array holds screen values
        // afterwards. The int casts truncate toward zero, e.g. 12.9 becomes 12 and -0.5 becomes 0.
        worldToScreenMatrix.mapPoints(coords);
        sp.x = (int) coords[0];
        sp.y = (int) coords[1];
    }

    /**
     * Maps a screen space point to the world space point specified by the mapping matrix.
     *
     * @param coords coordinates to be mapped in screen space
     * @param wp mapped coordinates in world space
     */
    public void screenToWorld(float[] coords, PointF wp) {
        // Requires setWorldToScreenMatrix(RectF, RectF, int) to have run past its zero-size check.
        // Until then this matrix is null. The caller's coords array is overwritten with the world
        // values.
        screenToWorldMatrix.mapPoints(coords);
        wp.x = coords[0];
        wp.y = coords[1];
    }

    /**
     * Sets the matrix used to map coordinates from world space to screen space.
     *
     * @param worldViewRect The rectangle specifying the edges of the world.
     * @param screenRect    The rectangle specifying the edges of the screen view.
     * @param scaleType     The type of scaling desired to map the world view to the screen view. If the value is {@link #SCALE_FILL}, then
     *                      the aspect ratio is not preserved.  In this case
     *                      the {@link CoordinateMapper#getWorldToScreenScaleX()} and {@link CoordinateMapper#getWorldToScreenScaleY()} methods
     *                      may return different values.  If the value is not {@link #SCALE_FILL}, then the {@link #getWorldToScreenScaleX()} and
     *                      {@link #getWorldToScreenScaleY()} methods will return the same value.  If the value is {@link #SCALE_CENTER} and the
     *                      matrix is used to display something in the view, it will be centered along the axis in which it does not fill the
     *                      rectangle.  If the value is {@link #SCALE_END}, then it will be positioned at the end of that axis.
     */
    public void setWorldToScreenMatrix(RectF worldViewRect, RectF screenRect, int scaleType) {
        boolean theXDirectionIsLargerScale = false;

        // Reset before the size check, so a zero-sized rectangle leaves an identity
        // world-to-screen matrix. The scale fields and screenToWorldMatrix keep their earlier
        // values.
        worldToScreenMatrix = new Matrix();

        // Returning here avoids dividing by a zero width or height below.
        if ((screenRect.width() == 0) || (screenRect.height() == 0) || (worldViewRect.width() == 0) || (worldViewRect.height() == 0))
            return;

        // Determine the scaling factors
        worldToScreenScaleX = screenRect.width() / worldViewRect.width();
        // A scale is negative when a rectangle's top is below its bottom. For example, world top
        // 100 and bottom 0 give height -100, which flips the Y axis.
        worldToScreenScaleY = screenRect.height() / worldViewRect.height();

        if (scaleType != SCALE_FILL) {
            // Uniform scaling takes the smaller magnitude so the whole world fits, and keeps each
            // axis's sign. For screen 800x400 and world 100x100, X 8 and Y 4 become 4 and 4,
            // leaving slack on X.
            if (worldToScreenScaleX > Math.abs(worldToScreenScaleY)) {
                theXDirectionIsLargerScale = true;
                worldToScreenScaleX = worldToScreenScaleX / Math.abs(worldToScreenScaleX) * Math.abs(worldToScreenScaleY);
            }
            else {
                worldToScreenScaleY = worldToScreenScaleY / Math.abs(worldToScreenScaleY) * Math.abs(worldToScreenScaleX);
            }
        }

        // Left of screen at left of world
        float tx = screenRect.left - worldViewRect.left * worldToScreenScaleX;
        // Top of screen at top of world
        float ty = screenRect.top - worldViewRect.top * worldToScreenScaleY;

        if ((scaleType == SCALE_CENTER) || (scaleType == SCALE_END)) {
            float offset;

            if (theXDirectionIsLargerScale) {
                // The unused screen extent on the slack axis. In the example above it is 800 - 100
                // * 4 = 400. SCALE_CENTER shifts by 200, SCALE_END by 400.
                offset = screenRect.width() - worldViewRect.width() * worldToScreenScaleX;
            }
            else {
                offset = screenRect.height() - worldViewRect.height() * worldToScreenScaleY;
            }

            // Adjust to place the viewport in the center of the screen if SCALE_CENTER is passed
            if (scaleType == SCALE_CENTER) {
                offset = offset / 2f;
            }

            if (theXDirectionIsLargerScale) {
                tx = tx + offset;
            }
            else {
                ty = ty + offset;
            }
        }

        // Build a matrix that scales and then translates the world onto the screen.
        worldToScreenMatrix.setScale(worldToScreenScaleX, worldToScreenScaleY);
        // Scale first, then translate, giving screen = world * scale + t.
        worldToScreenMatrix.postTranslate(tx, ty);

        /////////////
        // Build a matrix to convert screen to world coordinates

        screenToWorldScaleX = 1.0f / worldToScreenScaleX;
        screenToWorldScaleY = 1.0f / worldToScreenScaleY;

        screenToWorldMatrix = new Matrix();
        screenToWorldMatrix.setScale(screenToWorldScaleX, screenToWorldScaleY);
        // This is the inverse of screen = world * s + t, which is world = screen / s - t / s. With
        // s = 4 and t = 200, screen 600 maps back to 150 - 50 = 100.
        screenToWorldMatrix.postTranslate(-(screenToWorldScaleX * tx), -(screenToWorldScaleY * ty));

        worldToScreenMatrix.toShortString();
        screenToWorldMatrix.toShortString();

        // Taken only after both matrices are built. The matrices keep any axis flip, while the
        // getters report magnitudes only.
        screenToWorldScaleX = Math.abs(screenToWorldScaleX);
        screenToWorldScaleY = Math.abs(screenToWorldScaleY);
        worldToScreenScaleX = Math.abs(worldToScreenScaleX);
        worldToScreenScaleY = Math.abs(worldToScreenScaleY);
    }
}
