package app.engine;

/**
 * Queued pointer press, drag or release at screen coordinates; a drag is queued as pressed.
 */
public final class PointerEvent {
    public int x;
    public int y;
    public boolean pressed;

    public PointerEvent(int x, int y, boolean pressed) {
        this.x = x;
        this.y = y;
        this.pressed = pressed;
    }
}
