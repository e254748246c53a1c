package app.model;

/**
 * Queued pointer press or release at screen coordinates.
 */
public class Effect
{
    public int x;
    public int y;
    public boolean pressed;
    public boolean released;

    public Effect(int x, int y, boolean pressed)
    {
        this.x = x;
        this.y = y;
        this.pressed = pressed;
        this.released = !pressed;
    }
}
