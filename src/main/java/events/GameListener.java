package events;

import app.model.Effect;
import app.model.KeyEvent;

/**
 * Receives events from player.
 */
public class GameListener {

	/**
	 * Static flags are shared by every listener instance.
	 */
	public static boolean paused = false;

	public static boolean finished = false;

	public static boolean hidden = false;

	public static boolean locked = false;

	public static boolean muted = false;

	// custom events
	public void onEvent(Effect event) {}

	// key actions
	public void onAction(KeyEvent key) {}

	// level status
	public int getIndex(String key) { return 0; }
	public int getLives() { return 0; }
	public int getCount() { return 0; }
	public int getScore() { return 0; }

	// game loop
	public void tick(long dt) {}
	/**
	 * The base class does nothing here; subclasses override only the callbacks they need.
	 */
	public void reset() {}
}
