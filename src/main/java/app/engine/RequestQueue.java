package app.engine;

import app.model.KeyEvent;
import java.util.Vector;

/**
 * Two static FIFO queues shared by the whole app. Key events go to pendingKeys and pointer
 * events to pendingEvents.
 */
public final class RequestQueue {
    private static Vector pendingKeys;
    private static Vector pendingEvents;

    RequestQueue() {
    }

    static {
        pendingKeys = new Vector();
        pendingEvents = new Vector();
    }

    public static void clearEvents() {
        pendingEvents.removeAllElements();
    }

    public static void clearKeys() {
        pendingKeys.removeAllElements();
    }

    /**
     * Appends to the tail. Consumers read the head with peekEvent and drop it with
     * removeEvent.
     */
    public static void addEvent(int x, int y, boolean pressed) {
        pendingEvents.addElement(new PointerEvent(x, y, pressed));
    }

    public static void addKey(int keyCode, boolean pressed) {
        pendingKeys.addElement(new KeyEvent(keyCode, pressed));
    }

    /**
     * Returns the oldest key event without removing it, or null when the queue is empty. The
     * argument is ignored.
     */
    public static KeyEvent peekKey(boolean unused) {
        if (pendingKeys.size() > 0) {
            return (KeyEvent) pendingKeys.elementAt(0);
        }
        return null;
    }

    /**
     * Drops the head key event. Does nothing on an empty queue, so extra calls are harmless.
     */
    public static void removeKey() {
        if (pendingKeys.size() > 0) {
            pendingKeys.removeElementAt(0);
        }
    }

    /**
     * Returns the oldest pointer event without removing it, or null when empty. The argument is
     * ignored.
     */
    public static PointerEvent peekEvent(boolean unused) {
        if (pendingEvents.size() > 0) {
            return (PointerEvent) pendingEvents.elementAt(0);
        }
        return null;
    }

    public static void removeEvent() {
        if (pendingEvents.size() > 0) {
            pendingEvents.removeElementAt(0);
        }
    }

}
