package app.engine;

/**
 * Mutable 2D vector with public float components.
 */
public final class Vec2 {
    public float x;
    public float y;
    /**
     * Shared instance left at (0, 0). Writing to it changes it for every user.
     */
    public static Vec2 zero;

    static {
        Vec2.zero = new Vec2();
        new Vec2();
        new Vec2();
        new Vec2();
        new Vec2();
    }

    // rotates the unit vector (0, 1) by the given angle in degrees into out
    public static void rotate(float degrees, Vec2 out) {
        Vec2 n;
        (n = new Vec2()).x = 0.0f;
        n.y = 1.0f;
        final float n2;
        final Rotation rotation;
        (rotation = new Rotation()).setSinCos((float)Math.sin(n2 = degrees * 3.1415f / 180.0f), (float)Math.cos(n2));
        rotation.transform(n, out);
    }
}
