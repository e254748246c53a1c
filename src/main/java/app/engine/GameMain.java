/*
 * Holds the game's global state and runs its main loop as static members. The first call to
 * initialize loads the font, saved settings, career, achievements, the texts for the chosen
 * language and the images, then shows the language screen or the sound prompt. Later calls to
 * initialize only restart the music. tick runs once per frame: it measures the frame time, updates
 * and draws gameLogic (only when appState is 4) and the current Screen, then hands queued key or
 * pointer input to that screen first and to gameLogic only when no screen is shown. In landscape,
 * tick instead draws a message asking for portrait and does nothing else.
 */
package app.engine;

import app.listener.GameListener;
import app.menu.LanguageScreen;
import app.menu.MainMenu;
import app.menu.MainMenuScreen;
import app.menu.OptionDialogScreen;
import app.menu.SplashScreen;
import app.midlet.ImageAssets;
import app.midlet.MainMidlet;
import app.midlet.OptionsScreen;
import app.midlet.SoundManager;
import app.image.GraphicsHelper;
import app.image.SpriteImage;
import app.scenario.AchievementPopup;
import app.scenario.Achievements;
import app.scenario.CareerData;
import app.scenario.EngineLoader;
import app.scenario.GameController;
import app.screen.Screen;
import app.model.KeyEvent;

import java.util.Random;
import java.util.Vector;

public final class GameMain {

	/**
	 * tick draws this text centred over every frame when it is non-empty; it starts empty, so
	 * nothing is drawn by default.
	 */
	private static String message = new String();

	public static int screenWidth;
	public static int screenHeight;
	public static boolean touchScreen = false;
	public static BitmapFont primaryFont = null;
	private static BitmapFont secondaryFont = null;
	private static BitmapFont tertiaryFont = null;
	public static LocaleLoader textTable = null;
	public static SoundManager soundPlayer = new SoundManager();
	/**
	 * GameView.handleKey compares raw key codes against these two values and queues matching keys
	 * unchanged.
	 */
	public static int softKeyLeft = -6;
	public static int softKeyRight = -7;
	private static boolean auxFlag = false;
	private static long auxTimestamp = 0L;
	public static boolean upsellEnabled = false;
	public static String upsellUrl = null;
	public static boolean demoEnabled = false;
	private static boolean auxOption = false;
	private static boolean auxSwitch = false;
	private static boolean auxToggle = false;
	public static String demoUrl = null;
	public static int selectedItem = -1;
	public static int selectedSlot = -1;
	private static boolean localeUnset = false;
	/**
	 * True until the first initialize completes; resume checks it so music does not start before
	 * loading has run.
	 */
	private static boolean needsInit = true;
	public static boolean suspended = false;
	public static Random random = new Random();
	/**
	 * Makes the first measured frame report a delta of 0 rather than the time since lastTime was
	 * set.
	 */
	private static boolean firstFrame = true;
	public static boolean running = false;
	public static GameListener gameLogic;
	private static long lastTime;
	/**
	 * Last frame time in milliseconds after clamping to 100, so it is always between 0 and 100.
	 */
	public static int frameDelta;
	private static long elapsedTime;
	/**
	 * 3 is the main-menu state and 4 is the only state in which tick updates and draws gameLogic.
	 */
	public static int appState = 3;
	/**
	 * frameCounter counts frames within a one-second window starting at fpsWindowStart, and tick
	 * resets both when the window ends.
	 */
	private static long fpsWindowStart = 0L;
	private static int frameCounter = 0;
	private static Vector textLines = new Vector();

	public static long now() {
		return System.currentTimeMillis();
	}

	public static boolean isMainMenu() {
		if (appState == 3) {
			return true;
		}

		return false;
	}

	public static BitmapFont getFont(int fontIndex) {
		switch (fontIndex) {
			case 0 :
				return primaryFont;

			case 1 :
				return secondaryFont;

			case 2 :
				return tertiaryFont;
		}

		return null;
	}

	public static GameListener getGameLogic() {
		return gameLogic;
	}

	/**
	 * Multiplying by a negative constant flips the sign, so this is true when width exceeds
	 * height: 320x240 gives 80*-280 = -22400, landscape; 240x320 gives 22400, and a square screen
	 * gives 0, neither counts.
	 */
	public static boolean isLandscape() {
		if (((screenWidth - screenHeight) * -280) < 0) {
			return true;
		}

		return false;
	}

	/**
	 * With a null parent, finishing this screen leaves no current screen, so tick then routes
	 * input back to gameLogic.
	 */
	public static void showPauseMenu() {
		MainMenuScreen pauseMenu = new MainMenuScreen();
		pauseMenu.setParent(null);
		Screen.setCurrent(pauseMenu);
	}

	public static void showMainMenu() {
		appState = 3;
		Screen.setCurrent(new MainMenu());
	}

	/**
	 * The title and prompt are looked up with the current languageIndex, so textTable must already
	 * be loaded, as initialize does before calling this.
	 */
	public static void showSoundPrompt() {
		Screen.setCurrent(new OptionDialogScreen(textTable.getText(OptionsScreen.languageIndex, "GAME_TITLE"), textTable.getText(OptionsScreen.languageIndex, "TID_ENABLE_SOUND"), -15001317, "/sndTube", 4, 100L));
	}

	public static void showSplash() {
		Screen.setCurrent(new SplashScreen());
	}

	public static void initialize() {
		if (needsInit) {
			primaryFont = new BitmapFont();
			primaryFont.load("/font.txt");
			// All three font slots share one object, so getFont returns the same font for indexes
			// 0, 1 and 2.
			secondaryFont = primaryFont;
			tertiaryFont = primaryFont;
			// A fixed seed gives the same random sequence on every run.
			random.setSeed(10000000L);
			SpriteImage.resetFrameCounts(0, 0);
			OptionsScreen.loadSettings();
			CareerData.loadPowerups();
			CareerData.loadCareer();
			Achievements.load();
			soundPlayer.checkMixingSupport();
			String locale = MainMidlet.getInstance().getProperty("Glu-Locale", "NULL");

			// Without a locale property the player picks a language later; otherwise en, de, es,
			// it, fr and pt map to indexes 0 to 5 as below, and any other code stays at 0.
			if (locale.compareTo("NULL") == 0) {
				localeUnset = true;
			}

			else {
				localeUnset = false;
				OptionsScreen.languageIndex = 0;

				if (locale.compareTo("en") == 0) {
					OptionsScreen.languageIndex = 0;
				}

				if (locale.compareTo("fr") == 0) {
					OptionsScreen.languageIndex = 4;
				}

				if (locale.compareTo("de") == 0) {
					OptionsScreen.languageIndex = 1;
				}

				if (locale.compareTo("it") == 0) {
					OptionsScreen.languageIndex = 3;
				}

				if (locale.compareTo("es") == 0) {
					OptionsScreen.languageIndex = 2;
				}

				if (locale.compareTo("pt") == 0) {
					OptionsScreen.languageIndex = 5;
				}
			}

			textTable = LocaleLoader.load("/gameTexts.EEE", OptionsScreen.languageIndex);
			upsellEnabled = MainMidlet.getInstance().getBooleanProperty("Glu-Upsell-Enabled", false);

			// Upsell stays on only when its URL property is also present; the demo flag below
			// follows the same rule.
			if (upsellEnabled) {
				upsellUrl = MainMidlet.getInstance().getProperty("Glu-Upsell-URL", null);

				if (upsellUrl == null) {
					upsellEnabled = false;
				}
			}

			demoEnabled = MainMidlet.getInstance().getBooleanProperty("Glu-Demo-Enabled", false);

			if (demoEnabled) {
				demoUrl = MainMidlet.getInstance().getProperty("Glu-Demo-URL", null);

				if (demoUrl == null) {
					demoEnabled = false;
				}
			}

			ImageAssets.loadImages();
			lastTime = System.currentTimeMillis();
			elapsedTime = 0L;
			running = true;
			needsInit = false;

			if (localeUnset) {
				Screen.setCurrent(new LanguageScreen());
			}

			else {
				showSoundPrompt();
			}
		}

		else {
			// Re-entry after the first initialize: the view is marked shown and music restarts,
			// except on the one call where firstShowPending is still set, which is then cleared.
			MainMidlet.gameView.shown = true;

			if (soundPlayer != null) {
				if (!MainMidlet.gameView.firstShowPending) {
					playTrack();
				}
			}

			MainMidlet.gameView.firstShowPending = false;
		}

		// Both branches clear suspended, so tick resumes updating after either call.
		suspended = false;
	}

	public static int loadApplication() {
		gameLogic = new EngineLoader();

		// A result of 0 means the engine did not load; appState is then left as it was.
		if (gameLogic.loadData() == 0) {
			return 0;
		}

		System.out.println("ApplicationData.loadApp()... OK");
		appState = 3;
		return 1;
	}

	public static boolean isLeftHeld() {
		if (MainMidlet.gameView.isLeftHeld()) {
			return true;
		}

		return false;
	}

	public static boolean isRightHeld() {
		if (MainMidlet.gameView.isRightHeld()) {
			return true;
		}

		return false;
	}

	public static boolean isUpHeld() {
		if (MainMidlet.gameView.isUpHeld()) {
			return true;
		}

		return false;
	}

	public static boolean isDownHeld() {
		if (MainMidlet.gameView.isDownHeld()) {
			return true;
		}

		return false;
	}

	public static void suspend() {
		suspended = true;
	}

	public static void playTrack() {
		if (!OptionsScreen.soundOn) {
			return;
		}

		// State 3 is the main menu and plays menu music; other level numbers play nothing.
		if (isMainMenu()) {
			soundPlayer.playMidi("/mainmenu.mid");
			return;
		}

		// Levels 1, 2 and 3 each have their own track.
		switch (GameController.level) {
			case 1 :
				soundPlayer.playMidi("/galaxy_1.mid");
				return;

			case 2 :
				soundPlayer.playMidi("/galaxy_2.mid");
				return;

			case 3 :
				soundPlayer.playMidi("/galaxy_3.mid");
				return;
		}
	}

	public static void resume() {
		suspended = false;

		if (!needsInit) {
			// Music restarts only once initialize has finished loading.
			playTrack();
		}
	}

	public static void release() {
		// State is saved before sound is stopped, so saving happens even if stopping the players
		// fails.
		OptionsScreen.saveSettings();
		CareerData.saveCareer();
		Achievements.save();

		if (soundPlayer != null) {
			soundPlayer.stopAllPlayers();
		}
	}

	public static void stop() {
		running = false;
	}

	public static void tick() {
		long start = 0L, now = 0L, delta = 0L;

		screenWidth = MainMidlet.gameView.getWidth();
		screenHeight = MainMidlet.gameView.getHeight();

		// In landscape, width and height are swapped so screenHeight holds the canvas width.
		// Queued input is discarded and timing is not advanced, so the first portrait frame
		// afterwards has its delta capped at 100 ms.
		if (isLandscape()) {
			RequestQueue.clearKeys();
			RequestQueue.clearEvents();
			screenHeight = MainMidlet.gameView.getWidth();
			screenWidth = MainMidlet.gameView.getHeight();

			// Outside the main menu with no screen shown, the pause menu is opened so that, back
			// in portrait, play waits behind it.
			if (appState != 3) {
				if (Screen.getCurrent() == null) {
					showPauseMenu();
				}
			}

			GraphicsHelper.setColor(0x0);
			// After the swap, screenHeight is the canvas width and screenWidth its height, so the
			// clip and the black fill cover the whole canvas.
			GraphicsHelper.setClip(0, 0, screenHeight, screenWidth);
			GraphicsHelper.fillRect(0, 0, screenHeight, screenWidth);
			// The message is wrapped to the canvas width and its lines are stacked downward from
			// the vertical centre, one font line height apart.
			textLines = TextWrapper.splitWrapped(textTable.getText(OptionsScreen.languageIndex, "ID_NO_LANDSCAPE"), primaryFont.prepare("+"), screenHeight, 0);
			int x = (screenHeight / 2);
			int y = (screenWidth / 2);

			int align = 17;
			int lineSpace = primaryFont.getLineHeight();

			for (int i = 0; i < textLines.size(); i++) {
				String text = (String) textLines.elementAt(i);
				TextWrapper.drawText(text, x, y + (i * lineSpace), align, 0);
			}

			GraphicsHelper.flush();
			return;
		}

		else {

			++frameCounter;

			// For example, if the window started 1000 ms or more ago, a new window starts now and
			// the count restarts at zero.
			if (System.currentTimeMillis() - fpsWindowStart >= 1000) {
				fpsWindowStart = System.currentTimeMillis();
				frameCounter = 0;
			}

			if (firstFrame) {
				firstFrame = false;
				elapsedTime = 0;
				start = System.currentTimeMillis();
				lastTime = start;
				now = start;
				delta = now - start;
			}

			else {

				delta = (now = System.currentTimeMillis()) - lastTime;

				// A long gap, such as 450 ms after a pause, becomes 100, so logic and screens
				// never advance more than 0.1 s in one frame.
				if (delta > 100) {
					delta = 100;
				}
			}

			frameDelta = (int) delta;
			// elapsedTime sums clamped deltas and is reset to 0 whenever updates are skipped.
			elapsedTime += delta;
			lastTime = now;

			if (!suspended) {
				if (!suspended) {

					// Update and draw order matters: logic tick, screen update, logic draw, screen
					// render, message, achievement popup, then flush, so each later draw appears
					// on top of the earlier ones.
					if (appState == 4) {
						gameLogic.onTick((int) delta);
					}

					if (Screen.getCurrent() != null) {
						Screen.getCurrent().layout();
						Screen.getCurrent().onLeave();
						// The delta is passed in seconds, so 40 ms becomes 0.04f.
						Screen.getCurrent().advance(((float) delta) / 1000.0f);
					}

					if (appState == 4) {
						gameLogic.onDraw();
					}

					if (Screen.getCurrent() != null) {
						Screen.getCurrent().render();
					}

					if (message != null && message.length() > 0) {
						TextWrapper.drawText(message, screenWidth >> 1, screenHeight >> 1, 3, 0);
					}

					AchievementPopup.draw();
					GraphicsHelper.flush();
				}

				else {
					lastTime = System.currentTimeMillis();
					elapsedTime = 0;

					if (Screen.getCurrent() != null) {
						Screen.getCurrent().layout();
						Screen.getCurrent().onLeave();
						Screen.getCurrent().advance(((float) delta) / 1000.0f);
					}

					if (Screen.getCurrent() != null) {
						Screen.getCurrent().render();
					}

					GraphicsHelper.flush();
				}
			}

			else {
				// While suspended, the clock is restarted each frame so the first frame after
				// resume has a small delta.
				lastTime = System.currentTimeMillis();
				elapsedTime = 0;
			}

			// The input that is handled depends on touchScreen: keys when it is false, pointer
			// events when it is true.
			if (!touchScreen) {
				KeyEvent keyEvent;

				// Each event is peeked, offered to the current screen, passed to gameLogic only if
				// it was not consumed and no screen exists, then removed; the queue is cleared
				// afterwards.
				while ((keyEvent = RequestQueue.peekKey(false)) != null) {
					boolean consumed = false;

					if (Screen.getCurrent() != null) {
						consumed = Screen.getCurrent().onKey(keyEvent);
					}

					if (!consumed && gameLogic != null) {
						if (Screen.getCurrent() == null) {
							gameLogic.onKey(keyEvent);
						}
					}

					RequestQueue.removeKey();
				}

				RequestQueue.clearKeys();
			}

			else {
				PointerEvent pointerEvent;

				while ((pointerEvent = RequestQueue.peekEvent(false)) != null) {
					boolean consumed = false;

					if (Screen.getCurrent() != null) {
						consumed = Screen.getCurrent().onPointer(pointerEvent);
					}

					if (!consumed && gameLogic != null) {
						if (Screen.getCurrent() == null) {
							gameLogic.onPointer(pointerEvent);
						}
					}

					RequestQueue.removeEvent();
				}

				RequestQueue.clearEvents();
			}

			// A finished screen is replaced by its parent, which is told it is visible again; with
			// no parent, the current screen becomes null and input goes to gameLogic.
			if (Screen.getCurrent() != null) {
				if (Screen.getCurrent().isFinished()) {
					Screen parent = Screen.getCurrent().getParent();
					Screen.setCurrent(parent);

					if (parent != null) {
						parent.onShow();
					}
				}
			}
		}
	}
}
