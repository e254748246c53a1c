/*
 * Base listener with empty handlers and zero-returning load hooks for subclasses to override. Its
 * static flags hold pause, visibility, lock and mute state shared by all instances.
 */
package events;

import app.model.Effect;
import app.model.KeyEvent;

/**
 * Receives events from player.
 */
public class GameListener {

	public static boolean paused = false;

	public static boolean pausePressed = false;

	public static boolean hidden = false;

	public static boolean locked = false;

	public static boolean muted = false;

	// custom events
	public void onEvent(Effect event) {}

	// key actions
	public void onAction(KeyEvent key) {}

	// level status
	public int loadStep(String resourceName) { return 0; }
	public int prepareLoad() { return 0; }
	public int beginPlay() { return 0; }
	public int loadData() { return 0; }

	// game loop
	public void tick(long dt) {}
	public void draw() {}
}
