/*
 * Holds the game's global state and runs its frame loop. On its first call initGame does the
 * one-time setup: fonts, saved data, locale, text table, upsell and demo URLs and the first
 * screen. Later calls only resume music. paintFrame, called per frame, measures elapsed time,
 * ticks and draws the engine when appState is 4, and updates and paints the current Screen over
 * it. It then drains the input AppCanvas queued in InputQueue, giving the current screen first
 * claim. appState 3 marks the main menu; when the canvas is wider than tall, the frame instead
 * shows a notice and interrupts play.
 */
package app.model;

import app.menu2.DebugCheats;
import app.menu2.LanguageMenu;
import app.menu2.MainMenuScreen;
import app.menu2.PauseMenu;
import app.menu2.SoundPrompt;
import app.menu2.LoadingScreen;
import app.menu3.Screen;
import app.midlet2.BaseMidlet;
import app.midlet2.GameConstants;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.midlet2.SoundManager;
import bubbles.Achievements;
import bubbles.AchievementPopup;
import bubbles.CareerData;
import bubbles.GameEngine;
import bubbles.LevelManager;
import events.GameListener;
import sprite.Renderer;
import sprite.Sprite;

import java.util.Random;
import java.util.Vector;

public final class GameApp
{
    /**
     * Drawn centred over each frame when non-empty; it starts empty, so nothing is drawn until it
     * is set.
     */
    private static String message;

    public static int screenWidth;
    public static int screenHeight;
    public static boolean hasPointerEvents;
    public static BitmapFont primaryFont;
    private static BitmapFont secondaryFont;
    private static BitmapFont tertiaryFont;
    public static TextTable gameTexts;
    public static SoundManager soundPlayer;
    public static boolean localeMissing;

    static
    {
        message = new String();
        hasPointerEvents = false;
        primaryFont = null;
        secondaryFont = null;
        tertiaryFont = null;
        gameTexts = null;
        soundPlayer = new SoundManager();
        localeMissing = false;
        softKeyLeft = -6;
        softKeyRight = -7;
        unusedTime = 0L;
        upsellUrl = null;
        demoUrl = null;
        pendingState = -1;
        previousState = -1;
        showIntro = false;
        firstRun = true;
        paused = false;
        random = new Random();
        firstFrame = true;
        running = false;
        appState = 3;
        fpsWindowStart = 0L;
        frameCounter = 0;
        fps = 0;
        landscapeWarningLines = new Vector();
    }

    public static long getTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static boolean isMainMenu()
    {
        return appState == 3;
    }

    public static int softKeyLeft;

    public static int softKeyRight;

    /**
     * After initGame all three ids return the same primaryFont object; any other id returns null.
     */
    public static BitmapFont getFont(int fontId)
    {
        switch (fontId)
        {
        case 0:
            return primaryFont;
        case 1:
            return secondaryFont;
        case 2:
            return tertiaryFont;
        default:
            return null;
        }
    }

    private static boolean started;
    private static long unusedTime;

    public static GameListener getGameLogic()
    {
        return gameLogic;
    }

    public static boolean isLandscape()
    {
        // True only when width exceeds height: for 320x240, (320 - 240) * -280 = -22400 < 0; for
        // 240x320 the product is positive, and equal sides give 0, both false.
        return (screenWidth - screenHeight) * -280 < 0;
    }

    public static boolean upsellEnabled;

    public static String upsellUrl;

    public static boolean demoEnabled;

    private static boolean unusedFlagA;

    private static boolean unusedFlagB;

    private static boolean unusedFlagC;

    public static String demoUrl;

    public static void showPauseMenu()
    {
        PauseMenu pauseMenu = new PauseMenu();
        // With a null parent, once the menu reports itself handled, paintFrame sets the current
        // screen to null and input goes to the engine again.
        pauseMenu.setParent(null);
        Screen.setCurrent(pauseMenu);
    }

    public static void showMainMenu()
    {
        appState = 3;
        Screen.setCurrent(new MainMenuScreen());
    }

    public static void showSoundPrompt()
    {
        // Title and prompt come from gameTexts in the current language, so gameTexts must already
        // be loaded.
        SoundPrompt sp = new SoundPrompt(gameTexts.lookup(OptionsMenu.languageIndex, "GAME_TITLE"), gameTexts
                .lookup(OptionsMenu.languageIndex, "TID_ENABLE_SOUND"), 0xFF1B191B, "/sndTube", 4, 100L);
        Screen.setCurrent(sp);
    }

    public static void showLoadingScreen()
    {
        Screen.setCurrent(new LoadingScreen());
    }

    public static int pendingState;
    public static int previousState;
    private static boolean showIntro;
    private static boolean firstRun;
    public static boolean paused;
    public static Random random;
    private static boolean firstFrame;
    public static boolean running;
    private static GameListener gameLogic;
    private static long lastFrameTime;
    public static int frameDelta;
    private static long elapsedTime;
    public static int appState;
    private static long fpsWindowStart;
    private static int frameCounter;
    public static int fps;

    public static void initGame()
    {
        if (firstRun)
        {
            // The font must load before TextTable.load below, because reading the text table
            // converts every string to glyph indices through primaryFont.
            primaryFont = BitmapFont.load(GameConstants.FONT_PATH, null);
            primaryFont.topOffset = 0;
            primaryFont.bottomOffset = GameConstants.BOTTOM_OFFSET;
            primaryFont.vcenterOffset = GameConstants.VCENTER_OFFSET;
            secondaryFont = primaryFont;
            tertiaryFont = primaryFont;
            // The fixed seed makes the random sequence the same on every run.
            random.setSeed(10000000L);
            Sprite.resetLimits(0, 0);
            OptionsMenu.loadSettings();
            CareerData.loadPowerups();
            CareerData.resetCareer();
            CareerData.load();
            Achievements.load();
            soundPlayer.checkMixingSupport();

            // Locale codes map to language indices en 0, de 1, es 2, it 3, fr 4, pt 5, and any
            // other present value keeps 0. A missing property sends the player to the language
            // menu instead of the sound prompt.
            String lang = BaseMidlet.getInstance().getProperty("Glu-Locale", "NULL");
            if (lang.compareTo("NULL") == 0)
            {
                localeMissing = true;
                showIntro = true;
            }
            else
            {
                localeMissing = false;
                showIntro = false;
                int langCode = 0;
                if (lang.compareTo("en") == 0)
                    langCode = 0;
                if (lang.compareTo("fr") == 0)
                    langCode = 4;
                if (lang.compareTo("de") == 0)
                    langCode = 1;
                if (lang.compareTo("it") == 0)
                    langCode = 3;
                if (lang.compareTo("es") == 0)
                    langCode = 2;
                if (lang.compareTo("pt") == 0)
                    langCode = 5;
                OptionsMenu.languageIndex = langCode;
            }
            // Loaded only after languageIndex is settled, since the table keeps just the chosen
            // language's strings.
            gameTexts = TextTable.load("/gameTexts.EEE", OptionsMenu.languageIndex);

            upsellEnabled = BaseMidlet.getInstance().getBoolProperty("Glu-Upsell-Enabled", false);
            // Upsell and demo stay enabled only when their URL property is also present.
            if (upsellEnabled)
            {
                upsellUrl = BaseMidlet.getInstance().getProperty("Glu-Upsell-URL", null);
                if (upsellUrl == null)
                    upsellEnabled = false;
            }
            demoEnabled = BaseMidlet.getInstance().getBoolProperty("Glu-Demo-Enabled", false);
            if (demoEnabled)
            {
                demoUrl = BaseMidlet.getInstance().getProperty("Glu-Demo-URL", null);
                if (demoUrl == null)
                    demoEnabled = false;
            }
            MenuImages.loadImages();
            lastFrameTime = System.currentTimeMillis();
            elapsedTime = 0L;
            running = true;
            firstRun = false;

            if (showIntro)
                Screen.setCurrent(new LanguageMenu());
            else
            {
                showSoundPrompt();
            }
        }
        else
        {
            // Later calls come from the app being shown again. Music resumes except on the
            // canvas's first show, whose flag is cleared here.
            BaseMidlet.canvas.visible = true;
            if (soundPlayer != null && !BaseMidlet.canvas.firstShow)
                soundPlayer.resumeMusic();
            BaseMidlet.canvas.firstShow = false;
        }
        paused = false;
    }

    /**
     * Returns 0 and leaves appState unchanged when the new engine's loadData returns 0. Otherwise
     * it returns 1 and sets appState to 3.
     */
    public static int loadApplicationData()
    {
        // Each call replaces any previous engine with a fresh GameEngine.
        gameLogic = new GameEngine();
        if (gameLogic.loadData() == 0)
            return 0;
        System.out.println("ApplicationData.loadApp()... OK");
        appState = 3;
        return 1;
    }

    public static boolean isLeftHeld()
    {
        return BaseMidlet.canvas.isLeftHeld();
    }

    public static boolean isRightHeld()
    {
        return BaseMidlet.canvas.isRightHeld();
    }

    public static boolean isUpHeld()
    {
        return BaseMidlet.canvas.isUpHeld();
    }

    public static boolean isDownHeld()
    {
        return BaseMidlet.canvas.isDownHeld();
    }

    public static void pause()
    {
        paused = true;
    }

    /**
     * Music is picked from the app state. In play, only LevelManager.galaxy values 1 to 3
     * have a track, and other values play nothing.
     */
    public static void playStateMusic()
    {
        if (OptionsMenu.soundOn)
        {
            if (isMainMenu())
                soundPlayer.playMusic("/mainmenu.mid");
            else
            {
                switch (LevelManager.galaxy)
                {
                case 1:
                    soundPlayer.playMusic("/galaxy_1.mid");
                    return;
                case 2:
                    soundPlayer.playMusic("/galaxy_2.mid");
                    return;
                case 3:
                    soundPlayer.playMusic("/galaxy_3.mid");
                    return;
                default:
                    return;
                }
            }
        }
    }

    public static void resume()
    {
        paused = false;
        // Until initGame's first run finishes, firstRun is true and no music starts.
        if (!firstRun)
            playStateMusic();
    }

    public static void release()
    {
        OptionsMenu.saveSettings();
        // Saves settings, career and achievements, then frees all sound players.
        CareerData.save();
        Achievements.save();
        if (soundPlayer != null)
            soundPlayer.releaseAllPlayers();
    }

    public static void stop()
    {
        running = false;
    }

    private static Vector landscapeWarningLines;

    public static void paintFrame()
    {
        // Size is re-read every frame, which also undoes the swap the landscape branch makes
        // below.
        screenWidth = BaseMidlet.canvas.getWidth();
        screenHeight = BaseMidlet.canvas.getHeight();
        if (!isLandscape())
        {
            frameCounter++;
            // fps holds the frame count of the last window of at least one second: 28 frames
            // counted when the window closes gives fps 28.
            if (System.currentTimeMillis() - fpsWindowStart >= 1000L)
            {
                fps = frameCounter;
                fpsWindowStart = System.currentTimeMillis();
                frameCounter = 0;
            }

            long now;
            long dt;
            if (firstFrame)
            {
                // The first frame reports dt 0, discarding any time since initGame set
                // lastFrameTime.
                firstFrame = false;
                elapsedTime = 0L;
                now = System.currentTimeMillis();
                lastFrameTime = now;
                dt = now - lastFrameTime;
            }
            else
            {
                now = System.currentTimeMillis();
                dt = now - lastFrameTime;
                // Long stalls are capped: a 250 ms gap yields frameDelta 100, so the engine never
                // steps more than 100 ms at once.
                if (dt > 100L)
                    dt = 100L;
            }
            frameDelta = (int)dt;
            elapsedTime += dt;
            lastFrameTime = now;

            if (!paused)
            {

                if (!paused)
                {
                    // appState 4 is the only state in which the engine ticks and draws around
                    // the screen update.
                    if (appState == 4)
                        gameLogic.tick((int)dt);
                    // The screen is laid out, shown and advanced in seconds (dt 40 passes 0.04).
                    // It advances after the engine tick and paints after the engine draw, so menus
                    // appear above the game.
                    if (Screen.getCurrent() != null)
                    {
                        Screen.getCurrent().layout();
                        Screen.getCurrent().onShow();
                        Screen.getCurrent().advance((float)dt / 1000F);
                    }
                    if (appState == 4)
                        gameLogic.draw();
                    if (Screen.getCurrent() != null)
                        Screen.getCurrent().paint();
                    // The message, achievement popup and debug overlay are drawn last, then one
                    // flush pushes the whole frame.
                    if (message != null && message.length() > 0)
                        TextUtil.drawText(message, screenWidth >> 1, screenHeight >> 1, 3, 0);
                    AchievementPopup.draw();
                    DebugCheats.drawOverlay();
                    Renderer.flushDisplay();
                }
                else
                {
                    lastFrameTime = System.currentTimeMillis();
                    elapsedTime = 0L;
                    if (Screen.getCurrent() != null)
                    {
                        Screen.getCurrent().layout();
                        Screen.getCurrent().onShow();
                        Screen.getCurrent().advance((float)dt / 1000F);
                    }
                    if (Screen.getCurrent() != null)
                        Screen.getCurrent().paint();
                    if (message != null && message.length() > 0)
                        TextUtil.drawText(message, screenWidth >> 1, screenHeight >> 1, 3, 0);
                    Renderer.flushDisplay();
                }
            }
            else
            {
                // While paused, the clock is reset each frame and nothing is drawn.
                lastFrameTime = System.currentTimeMillis();
                elapsedTime = 0L;
            }
            long remainingDelta = dt;
            // Keys are drained oldest first, even while paused. The current screen gets first
            // claim, and the engine's onAction sees a key only when no screen is current.
            for (KeyEvent keySym = InputQueue.peekKeyEvent(false); keySym != null;)
            {
                boolean used = false;
                if (Screen.getCurrent() != null)
                    used = Screen.getCurrent().handleKey(keySym);
                if (!used && gameLogic != null && Screen.getCurrent() == null)
                    gameLogic.onAction(keySym);
                InputQueue.removeKeyEvent();
                keySym = InputQueue.peekKeyEvent(false);
            }
            InputQueue.clearKeyEvents();
            // Pointer events follow the same rule and go to onEvent only when no screen is
            // current.
            for (Effect pointerEvent = InputQueue.peekPointerEvent(false); pointerEvent != null;)
            {
                boolean used = false;
                if (Screen.getCurrent() != null)
                    used = Screen.getCurrent().handlePointer(pointerEvent);
                if (!used && gameLogic != null && Screen.getCurrent() == null)
                    gameLogic.onEvent(pointerEvent);
                InputQueue.removePointerEvent();
                pointerEvent = InputQueue.peekPointerEvent(false);
            }

            InputQueue.clearPointerEvents();
            // A screen that reports itself handled is replaced by its parent, which then gets
            // onBlur; a null parent leaves no screen, handing input back to the engine.
            if (Screen.getCurrent() != null && Screen.getCurrent().isHandled())
            {
                Screen next = Screen.getCurrent().getParent();
                Screen.setCurrent(next);
                if (next != null)
                    next.onBlur();
            }
        }
        else
        {
            // Input queued before the notice is dropped, so it is not replayed after rotating
            // back.
            InputQueue.clearKeyEvents();
            InputQueue.clearPointerEvents();
            // The notice is drawn with width and height swapped
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
            // Outside the main menu, play is interrupted with the pause menu, which is then
            // waiting when portrait returns.
            if (appState != 3 && Screen.getCurrent() == null)
                showPauseMenu();

            Renderer.setColor(0x000000);
            // After the swap, screenHeight holds the real width, so this clears the full canvas
            // and wraps the notice to the real width.
            Renderer.setClip(0, 0, screenHeight, screenWidth);
            Renderer.fillRect(0, 0, screenHeight, screenWidth);
            String mes = gameTexts.lookup(OptionsMenu.languageIndex, "ID_NO_LANDSCAPE");
            landscapeWarningLines = TextUtil.wrapText(mes, primaryFont.toGlyphString("+"), screenHeight, 0);
            // Lines stack down from the canvas centre, one cell height apart; anchor 17 is
            // Graphics.TOP | Graphics.HCENTER.
            int tx = screenHeight / 2;
            int ty = screenWidth / 2;
            for (int i = 0; i < landscapeWarningLines.size(); i++)
                TextUtil
                        .drawText((String)landscapeWarningLines
                                .elementAt(i), tx, ty + i * primaryFont.getCellHeight(), 17, 0);
            Renderer.flushDisplay();
        }
    }

    public GameApp()
    {
    }
}
