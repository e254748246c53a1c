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

    /** Whether the pause button is pressed. */
    public static boolean pausePressed = false;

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
     * Loads the data the game needs before any level.
     *
     * @return 0 when loading failed
     */
    public int loadData() {
        return 0;
    }

    /**
     * Prepares the loading of a level.
     *
     * @return 0 when it failed
     */
    public int prepareLevel() {
        return 0;
    }

    /**
     * Runs one step of loading a level.
     *
     * @param name the level resource name
     * @return 0 when the step failed
     */
    public int loadLevelStep(String name) {
        return 0;
    }

    /**
     * Starts play of the loaded level.
     *
     * @return 0 when it failed
     */
    public int startLevel() {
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
     * Called on each game tick after the screens have advanced, to draw play.
     */
    public void onDraw() {
    }
}
