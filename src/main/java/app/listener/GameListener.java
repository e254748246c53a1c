package app.listener;

import app.model.KeyEvent;
import app.engine.PointerEvent;

/**
 * Base class for game engine event callbacks.
 *
 * <p>Provides default no-op implementations for all methods,
 * and static flags for basic game settings/toggles.</p>
 */
public class GameListener {

    // ── Game setting flags ────────────────────────────────────────────────────────

    /** Whether background music is enabled. */
    public static boolean musicEnabled = false;

    /** Whether sound effects are enabled. */
    public static boolean sfxEnabled = false;

    /** Whether vibration feedback is enabled. */
    public static boolean vibrationEnabled = false;

    /** Debug mode flag. */
    public static boolean debugMode = false;

    /** Whether the tutorial has been shown. */
    public static boolean tutorialShown = false;

    // ── Input events ──────────────────────────────────────────────────────────────

    /**
     * Called when a pointer (touch/mouse) event occurs.
     *
     * @param event the pointer event data
     */
    public void onPointer(PointerEvent event) {
    }

    /**
     * Called when a key event occurs.
     *
     * @param event the key event data
     */
    public void onKey(KeyEvent event) {
    }

    // ── State queries ─────────────────────────────────────────────────────────────

    /**
     * Returns the current player level.
     *
     * @return the current level number
     */
    public int getLevel() {
        return 0;
    }

    /**
     * Returns the current coin count.
     *
     * @return the number of coins
     */
    public int getCoins() {
        return 0;
    }

    /**
     * Returns the resource ID associated with a string key.
     *
     * @param name the resource name
     * @return the resource ID
     */
    public int getResourceId(String name) {
        return 0;
    }

    /**
     * Returns the game time.
     *
     * @return the game time
     */
    public int getTime() {
        return 0;
    }

    // ── Game loop callbacks ───────────────────────────────────────────────────────

    /**
     * Called on each game tick.
     *
     * @param tick the tick time
     */
    public void onTick(long tick) {
    }

    /**
     * Called when the game is reset or restarted.
     */
    public void onReset() {
    }
}
