/*
 * Models one ball on a board's track: its track distance, colour, rolling rotation, timed powerup,
 * delayed freeze, swap and explosion effects, and the eye animation state each of these drives.
 * update advances every timer by the frame delta in milliseconds. It sets the frozen or exploding
 * flag or the new colour when a delay runs out, and steps the animation using the per-state
 * timings in ANIM_PARAMS. loadAnimParams fills ANIM_PARAMS and RADIUS from a text resource and has
 * to run before update, which reads the entry for the current state.
 */
package bubbles;

import app.midlet2.ResourceLoader;
import app.model.Effect;
import app.model.RandomTable;
import app.model.Rotator;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Ball {

	/**
	 * loadAnimParams overwrites this from the resource file; Shot treats 2 * RADIUS as the
	 * touching distance between ball centres.
	 */
	public static int RADIUS = 22;

	/**
	 * Position along the board's track, passed to the track's interpolate to get screen
	 * coordinates; Shot skips balls whose distance is negative.
	 */
	public float distance;

	private int activePowerup;

	private int powerupTime;

	public static int POW_BASE = 30;

	/**
	 * Powerup ids start at POW_BASE so that 0 can mean no powerup; activatePowerup maps each id to
	 * its STATE_POWERUP_ animation.
	 */
	public static int POW_FREEZE = POW_BASE, POW_REVERSE = POW_BASE + 1,
	POW_BOMB = POW_BASE + 2, POW_COLOR = POW_BASE + 3,
	POW_SWAP = POW_BASE + 4, POW_LASER = POW_BASE + 5,
	POW_UNIBALL = POW_BASE + 6, POW_MONEY = POW_BASE + 7,
	POW_MULTI = POW_BASE + 8;

	private int freezeTimer;

	public char frozen;

	private int swapTimer;

	private int swapColor;

	private int explosionTimer;

	public char exploding;

	public char color;

	private char sliding;

	public int rotation;

	private int rotationTick;

	public float rotationSpeed;

	/**
	 * rotation counts through these steps and wraps in both directions, so it stays within 0 to
	 * 15.
	 */
	private static int ROTATION_STEPS = 16;

	private int animState;

	private int animTick;

	public int animFrame;

	public static int STATE_IDLE1 = 0;
	private static int STATE_IDLE2 = 1, STATE_IDLE3 = 2;
	public static int STATE_LOST = 3;
	private static int STATE_BOMB = 4;
	public static int STATE_FREEZE = 5;
	private static int STATE_SWAP = 6;
	public static int STATE_REVERSE1 = 7, STATE_REVERSE2 = 8, STATE_REVERSE3 = 9;
	private static int STATE_POWERUP_BOMB = 10, STATE_POWERUP_FREEZE = 11,
	STATE_POWERUP_SWAP = 12, STATE_POWERUP_COLOR = 13,
	STATE_POWERUP_MONEY = 14, STATE_POWERUP_MULTI = 15,
	STATE_POWERUP_REVERSE = 16, STATE_POWERUP_UNIBALL = 17,
	STATE_POWERUP_LASERBALL = 18;
	/**
	 * Size of ANIM_PARAMS; each STATE_ constant is an index into it.
	 */
	public static int STATE_COUNT = 19;

	private static Rotator scratchPoint = new Rotator();

	/**
	 * Only raised, in update, while it is below RADIUS.
	 */
	public float speed = RADIUS;

	private Board board = null;

	public final void sendEvent(String s) {
		if (board != null && distance > 0) {
			board.getTrack().interpolate(distance, scratchPoint);
		}
	}

	private Effect effect = null;

	private void sendPowerupEvent(String s) {
		if (board != null) {
			effect = null;
			if (effect != null) {
				board.getTrack().interpolate(distance, scratchPoint);
			}
		}
	}

	public Ball(char iColor, float iDist) {
		color = iColor;
		distance = iDist;
		sliding = 0;
		activePowerup = 0;
		powerupTime = 0;
		freezeTimer = 0;
		frozen = 0;
		swapTimer = 0;
		swapColor = 0;
		explosionTimer = 0;
		exploding = 0;
		rotation = 0;
		rotationTick = 0;
		rotationSpeed = 0;
		animState = 0;
		speed = RADIUS;
		setAnimState(animState);
		board = null;
	}

	public final void setBoard(Board board) {
		this.board = board;
	}

	public Ball() {
		color = 0;
		distance = 0;
		sliding = 0;
		activePowerup = 0;
		powerupTime = 0;
		freezeTimer = 0;
		frozen = 0;
		swapTimer = 0;
		swapColor = 0;
		explosionTimer = 0;
		exploding = 0;
		rotation = 0;
		rotationTick = 0;
		rotationSpeed = 0;
		animState = 0;
		speed = RADIUS;
		setAnimState(animState);
		board = null;
	}

	public final void setSliding(char c) {
		sliding = c;
	}

	public final char getSliding() {
		return sliding;
	}

	public final void update(int delta) {
		// With RADIUS 22 and delta 100 this adds 22 * 7 * 100 / 1000 = 15.4 per frame, capped at
		// RADIUS.
		if (speed < RADIUS) {
			speed += ((float) (RADIUS * 7.) * delta / 1000);
			if (speed > RADIUS) {
				speed = RADIUS;
			}
		}
		// The step interval is 4000 divided by rotationSpeed scaled to per second: rotationSpeed 2
		// with delta 20 gives 2 * 1000 / 20 = 100, so the interval is 40 ms and one step happens
		// once rotationTick reaches 40. Positive speed steps rotation down and negative speed
		// steps it up.
		if (rotationSpeed != 0) {
			if (rotationSpeed > 0) {
				// counterclockwise
				int stepInterval = (int) (4000 / Math
						.abs((rotationSpeed * 1000f) / delta));
				rotationTick += delta;
				if (rotationTick >= stepInterval) {
					--rotation;
					if (rotation < 0)
						rotation = ROTATION_STEPS - 1;
					rotationTick = 0;
				}
			} else {
				// clockwise
				int stepInterval = (int) (4000 / Math
						.abs((rotationSpeed * 1000f) / delta));
				rotationTick += delta;
				if (rotationTick >= stepInterval) {
					++rotation;
					if (rotation >= ROTATION_STEPS)
						rotation = 0;
					rotationTick = 0;
				}
			}
		}

		// When the powerup runs out, the ball drops back to a random idle state, one of IDLE1 to
		// IDLE3.
		if (powerupTime > 0) {
			powerupTime -= delta;
			if (powerupTime <= 0) {
				activePowerup = 0;
				powerupTime = 0;
				setAnimState(STATE_IDLE1 + RandomTable.next() % 3);
				if (effect != null) {
					effect = null;
				}
			}
		}
		// The freeze, swap and explosion timers are set by freeze, swap and explode. Each fires
		// once when it crosses zero and is then held at 0, so it stays inert until set again.
		if (freezeTimer > 0) {
			freezeTimer -= delta;
			if (freezeTimer <= 0) {
				freezeTimer = 0;
				frozen = 1;
				sendEvent("freeze.do");
			}
		}
		if (swapTimer > 0) {
			swapTimer -= delta;
			if (swapTimer <= 0) {
				swapTimer = 0;
				// The colour changes only here, after the delay, and the shooter is then asked to
				// pick its colours again.
				color = (char) swapColor;
				LevelManager.getShooter().pickColors();
				sendEvent("swap.do");
			}
		}
		if (explosionTimer > 0) {
			explosionTimer -= delta;
			if (explosionTimer <= 0) {
				explosionTimer = 0;
				exploding = 1;
				sendEvent("explosion.do");
			}
		}
		// animTick starts at 1 from setAnimState. With ticksPerFrame 40 and frameCount 5,
		// animFrame reaches 5 when animTick hits 200, which ends the cycle.
		animTick += delta;
		animFrame = animTick / ANIM_PARAMS[animState].ticksPerFrame;
		if (animFrame >= ANIM_PARAMS[animState].frameCount) {
			// Idle, swap and final reverse cycles hand over to a random idle state. Lost, bomb,
			// freeze, the second reverse and every powerup state restart themselves and so loop.
			// REVERSE1 moves on to REVERSE2.
			if (animState == STATE_IDLE1 || animState == STATE_IDLE2
					|| animState == STATE_IDLE3 || animState == STATE_SWAP
					|| animState == STATE_REVERSE3) {
				setAnimState(STATE_IDLE1 + RandomTable.next() % 3);
			} else if (animState == STATE_LOST || animState == STATE_BOMB
					|| animState == STATE_FREEZE
					|| animState == STATE_REVERSE2) {
				setAnimState(animState);
			} else if (animState == STATE_REVERSE1) {
				setAnimState(STATE_REVERSE2);
			} else if (animState == STATE_POWERUP_BOMB
					|| animState == STATE_POWERUP_FREEZE
					|| animState == STATE_POWERUP_SWAP
					|| animState == STATE_POWERUP_MULTI
					|| animState == STATE_POWERUP_LASERBALL
					|| animState == STATE_POWERUP_REVERSE
					|| animState == STATE_POWERUP_UNIBALL
					|| animState == STATE_POWERUP_COLOR
					|| animState == STATE_POWERUP_MONEY) {
				setAnimState(animState);
			}
		}
	}

	public final void clearEffect() {
		if (effect != null) {
			effect = null;
		}
	}

	/**
	 * powerup is a POW_ id or 0 to clear; duration is its lifetime in ms, counted down in
	 * update.
	 */
	public final void activatePowerup(int powerup, int duration) {
		// The duration is stored even for powerup 0; getActivePowerup reports the id only while
		// this time is above zero.
		powerupTime = duration;
		activePowerup = powerup;
		if (powerup == 0) {
			clearEffect();
		}
		if (activePowerup == POW_FREEZE) {
			sendPowerupEvent("pow_freeze.do");
			setAnimState(STATE_POWERUP_FREEZE);
		} else if (activePowerup == POW_REVERSE) {
			sendPowerupEvent("pow_reverse.do");
			setAnimState(STATE_POWERUP_REVERSE);
		} else if (activePowerup == POW_BOMB) {
			sendPowerupEvent("pow_bomb.do");
			setAnimState(STATE_POWERUP_BOMB);
		} else if (activePowerup == POW_COLOR) {
			sendPowerupEvent("pow_color.do");
			setAnimState(STATE_POWERUP_COLOR);
		} else if (activePowerup == POW_SWAP) {
			sendPowerupEvent("pow_swap.do");
			setAnimState(STATE_POWERUP_SWAP);
		} else if (activePowerup == POW_LASER) {
			sendPowerupEvent("pow_laser.do");
			setAnimState(STATE_POWERUP_LASERBALL);
		} else if (activePowerup == POW_UNIBALL) {
			sendPowerupEvent("pow_uniball.do");
			setAnimState(STATE_POWERUP_UNIBALL);
		} else if (activePowerup == POW_MULTI) {
			sendPowerupEvent("pow_multi.do");
			setAnimState(STATE_POWERUP_MULTI);
		} else if (activePowerup == POW_MONEY) {
			sendPowerupEvent("pow_money.do");
			setAnimState(STATE_POWERUP_MONEY);
		}
	}

	public final int getActivePowerup() {
		if (powerupTime > 0) {
			return activePowerup;
		}
		return 0;
	}

	/**
	 * The animation changes at once, but frozen is set only after delay ms have passed in update.
	 */
	public final void freeze(int delay) {
		setAnimState(STATE_FREEZE);
		freezeTimer = delay;
	}

	public final void swap(int delay, int newColor) {
		setAnimState(STATE_SWAP);
		swapTimer = delay;
		swapColor = newColor;
	}

	public final void explode(int delay) {
		setAnimState(STATE_BOMB);
		explosionTimer = delay;
	}

	public final int getAnimState() {
		return animState;
	}

	public final void setAnimState(int state) {
		animState = state;
		// Starting at 1 rather than 0 makes the first frame last one millisecond less than
		// ticksPerFrame.
		animTick = 1;
		animFrame = 0;
	}

	public static AnimParams[] ANIM_PARAMS = new AnimParams[STATE_COUNT];

	/**
	 * Expected layout is a skipped line, the RADIUS value, another skipped line, and an integer
	 * that is parsed and dropped. Repeated three-line blocks follow: state name, display name and
	 * a numbers line. Returns 0 when the resource is missing, reading or closing fails, or the
	 * first line is empty, and 1 otherwise. An unknown state name also returns 1, stopping early
	 * and leaving later entries unset.
	 */
	public static int loadAnimParams() {

		InputStream stream = ResourceLoader.getResource("/EyesAnimParams.TXT");
		int c;
		if (stream == null) {
			return 0;
		}
		StringBuffer buf = new StringBuffer();
		try {
			while ((c = stream.read()) != -1) {
				buf.append((char) c);
			}
		} catch (IOException ex) {
			System.out.println("Error 2 reading EyesAnimParams.TXT");
			ex.printStackTrace();
			return 0;
		}

		try {
			stream.close();
		} catch (IOException ex) {
			System.out.println("Error 3 reading EyesAnimParams.TXT");
			ex.printStackTrace();
			return 0;
		}

		int i, mark;
		Vector lines = new Vector();
		StringBuffer sb = new StringBuffer();
		char ch;
		// Splits the text into lines on CR, LF or CRLF; two breaks in a row yield an empty line.
		for (i = 0; i < buf.length();) {
			ch = buf.charAt(i);
			if (ch != '\r' && ch != '\n') {
				sb.append(ch);
			} else {
				lines.addElement(sb.toString());
				sb.delete(0, buf.length());
				// Skips the LF of a CRLF pair so it ends one line; a lone CR or LF ends a line
				// by itself.
				if (ch == '\r' && i + 1 < buf.length() && buf.charAt(i + 1) == '\n')
					++i;
			}
			++i;
		}

		if (sb.length() > 0) {
			lines.addElement(sb.toString());
			sb.delete(0, buf.length());
		}

		if (lines.size() == 0
				|| ((String) lines.elementAt(0)).length() == 0) {
			System.out.println("Error 4 reading EyesAnimParams.TXT");
			return 0;
		}

		int j;
		String s;
		String state;
		// These carry over between blocks, so a field not read from a block keeps the previous
		// block's value, starting from 1, 1, 1 and 40.
		int loopStart = 1, loopEnd = 1, frameCount = 1, ticksPerFrame = 40;
		mark = 0;
		s = (String) lines.elementAt(mark++);
		s = (String) lines.elementAt(mark++);
		RADIUS = Integer.parseInt(s);
		s = (String) lines.elementAt(mark++);
		s = (String) lines.elementAt(mark++);
		Integer.parseInt(s);
		do {
			state = (String) lines.elementAt(mark);

			int ii;
			// intern() lets the identity comparison with the string literals match equal text.
			if (state.intern() == "IDLE1") {
				ii = STATE_IDLE1;
			} else if (state.intern() == "IDLE2") {
				ii = STATE_IDLE2;
			} else if (state.intern() == "IDLE3") {
				ii = STATE_IDLE3;
			} else if (state.intern() == "LOST") {
				ii = STATE_LOST;
			} else if (state.intern() == "BOMB") {
				ii = STATE_BOMB;
			} else if (state.intern() == "FREEZE") {
				ii = STATE_FREEZE;
			} else if (state.intern() == "SWAP") {
				ii = STATE_SWAP;
			} else if (state.intern() == "REVERSE1") {
				ii = STATE_REVERSE1;
			} else if (state.intern() == "REVERSE2") {
				ii = STATE_REVERSE2;
			} else if (state.intern() == "REVERSE3") {
				ii = STATE_REVERSE3;
			} else if (state.intern() == "POWERUP_BOMB") {
				ii = STATE_POWERUP_BOMB;
			} else if (state.intern() == "POWERUP_FREEZE") {
				ii = STATE_POWERUP_FREEZE;
			} else if (state.intern() == "POWERUP_SWAP") {
				ii = STATE_POWERUP_SWAP;
			} else if (state.intern() == "POWERUP_COLOR") {
				ii = STATE_POWERUP_COLOR;
			} else if (state.intern() == "POWERUP_MONEY") {
				ii = STATE_POWERUP_MONEY;
			} else if (state.intern() == "POWERUP_MULTI") {
				ii = STATE_POWERUP_MULTI;
			} else if (state.intern() == "POWERUP_REVERSE") {
				ii = STATE_POWERUP_REVERSE;
			} else if (state.intern() == "POWERUP_UNIBALL") {
				ii = STATE_POWERUP_UNIBALL;
			} else if (state.intern() == "POWERUP_LASERBALL") {
				ii = STATE_POWERUP_LASERBALL;
			} else {
				return 1;
			}
			ANIM_PARAMS[ii] = new AnimParams();
			s = (String) lines.elementAt(++mark);
			ANIM_PARAMS[ii].name = s;
			// The numbers line holds loopStart, loopEnd, frameCount and ticksPerFrame separated by
			// single spaces. Each value is parsed only when a space follows it, so the line needs
			// a space after the last number: "1 4 6 50 " sets all four, while "1 4 6 50" leaves
			// ticksPerFrame at its previous value.
			s = (String) lines.elementAt(++mark);
			j = 0;
			final int strLen = s.length();
			sb.delete(0, sb.length());
			for (i = 0; i < strLen; ++i) {
				ch = s.charAt(i);
				if (ch != ' ') {
					sb.append(ch);
				} else {
					loopStart = Integer.parseInt(sb.toString());
					sb.delete(0, sb.length());
					++i;
					j = i;
					break;
				}
			}
			for (i = j; i < strLen; ++i) {
				ch = s.charAt(i);
				if (ch != ' ') {
					sb.append(ch);
				} else {
					loopEnd = Integer.parseInt(sb.toString());
					sb.delete(0, sb.length());
					++i;
					j = i;
					break;
				}
			}
			for (i = j; i < strLen; ++i) {
				ch = s.charAt(i);
				if (ch != ' ') {
					sb.append(ch);
				} else {
					frameCount = Integer.parseInt(sb.toString());
					sb.delete(0, sb.length());
					++i;
					j = i;
					break;
				}
			}
			for (i = j; i < strLen; ++i) {
				ch = s.charAt(i);
				if (ch != ' ') {
					sb.append(ch);
				} else {
					ticksPerFrame = Integer.parseInt(sb.toString());
					sb.delete(0, sb.length());
					break;
				}
			}
			ANIM_PARAMS[ii].loopStart = loopStart;
			ANIM_PARAMS[ii].loopEnd = loopEnd;
			ANIM_PARAMS[ii].frameCount = frameCount;
			ANIM_PARAMS[ii].ticksPerFrame = ticksPerFrame;
			// mark now points at the next block's state name; the loop goes on only while three
			// lines remain from there.
			++mark;
		} while (mark + 2 < lines.size());

		return 1;
	}
}
