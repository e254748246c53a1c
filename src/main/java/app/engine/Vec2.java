package app.engine;

import app.model.Rotator;

/**
 * Mutable 2D vector with public float components.
 */
public final class Vec2 {
    public float x;
    public float y;
    /**
     * Shared instance left at (0, 0). Writing to it changes it for every user.
     */
    public static Vec2 origin;

    static {
        Vec2.origin = new Vec2();
    }

    // rotates the unit vector (0, 1) by the given angle in degrees into out
    public static void rotate(float degrees, Vec2 out) {
        Rotator rotated = new Rotator();
        Rotator.rotate(degrees, rotated);
        out.x = rotated.offsetX;
        out.y = rotated.offsetY;
    }
}
