/*
 * Two FIFO queues, one of key events and one of pointer events. AppCanvas callbacks fill them, and
 * GameApp.paintFrame empties them by reading each head with peek, handling it, then removing it.
 */
package app.model;

import java.util.Vector;

public final class InputQueue
{
    private static Vector keyEvents;
    private static Vector pointerEvents;

    static 
    {
        keyEvents = new Vector();
        pointerEvents = new Vector();
    }

    InputQueue()
    {
    }

    public static void clearPointerEvents()
    {
        pointerEvents.removeAllElements();
    }

    public static void clearKeyEvents()
    {
        keyEvents.removeAllElements();
    }

    public static void addPointerEvent(int x, int y, boolean pressed)
    {
        pointerEvents.addElement(new Effect(x, y, pressed));
    }

    public static void addKeyEvent(int keyCode, boolean pressed)
    {
        keyEvents.addElement(new KeyEvent(keyCode, pressed));
    }

    public static KeyEvent peekKeyEvent(boolean wait)
    {
        // Returns the oldest event without removing it, or null when the queue is empty.
        if (keyEvents.size() > 0)
        {
            return (KeyEvent)keyEvents.elementAt(0);
        }
        else
        {
            return null;
        }
    }

    public static void removeKeyEvent()
    {
        // Removing from an empty queue does nothing, so calling it after a null peek has no
        // effect.
        if (keyEvents.size() > 0)
            keyEvents.removeElementAt(0);
    }

    public static Effect peekPointerEvent(boolean wait)
    {
        if (pointerEvents.size() > 0)
        {
            return (Effect)pointerEvents.elementAt(0);
        }
        else
        {
            return null;
        }
    }

    public static void removePointerEvent()
    {
        if (pointerEvents.size() > 0)
            pointerEvents.removeElementAt(0);
    }
}
