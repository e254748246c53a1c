package app.engine;

import app.model.KeyEvent;
import java.util.Vector;

/**
 * Two static FIFO queues shared by the whole app. Key events go to pendingFrames and pointer
 * events to pendingEvents, despite the names.
 */
public final class RequestQueue {
    private static Vector pendingFrames;
    private static Vector pendingEvents;

    RequestQueue() {
    }

    static {
        pendingFrames = new Vector();
        pendingEvents = new Vector();
    }

    public static void clearEvents() {
        pendingEvents.removeAllElements();
    }

    public static void clearFrames() {
        pendingFrames.removeAllElements();
    }

    /**
     * Appends to the tail. Consumers read the head with peekEvent and drop it with
     * removeEvent.
     */
    public static void addEvent(int x, int y, boolean pressed) {
        pendingEvents.addElement(new PointerEvent(x, y, pressed));
    }

    public static void addFrame(int keyCode, boolean pressed) {
        pendingFrames.addElement(new KeyEvent(keyCode, pressed));
    }

    /**
     * Returns the oldest key event without removing it, or null when the queue is empty. The
     * argument is ignored.
     */
    public static KeyEvent peekFrame(boolean unused) {
        if (pendingFrames.size() > 0) {
            KeyEvent keyEvent;
            return (KeyEvent) (keyEvent = (KeyEvent)
                pendingFrames.elementAt(0));
        }
        return null;
    }

    /**
     * Drops the head key event. Does nothing on an empty queue, so extra calls are harmless.
     */
    public static void removeFrame() {
        if (pendingFrames.size() > 0) {
            pendingFrames.removeElementAt(0);
        }
    }

    /**
     * Returns the oldest pointer event without removing it, or null when empty. The argument is
     * ignored.
     */
    public static PointerEvent peekEvent(boolean unused) {
        if (pendingEvents.size() > 0) {
            PointerEvent pointerEvent;
            return (PointerEvent) (pointerEvent = (PointerEvent)
                pendingEvents.elementAt(0));
        }
        return null;
    }

    public static void removeEvent() {
        if (pendingEvents.size() > 0) {
            pendingEvents.removeElementAt(0);
        }
    }

}
