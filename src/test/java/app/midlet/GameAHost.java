package app.midlet;

import java.lang.reflect.Field;
import java.util.Properties;

import app.ads.AdHost;
import app.ads.FastTrigger;
import app.ads.MenuScreen;
import app.engine.GameMain;
import app.engine.RequestQueue;
import app.screen.Screen;
import suite.Phone;

/**
 * Test host for game A: starts it the way its ad wrapper's startGame does once the start ad is
 * over (keys on, as on a key-only phone), and records the hand-over to the suite's end flow.
 */
public final class GameAHost extends MainMidlet implements AdHost {

    /** Set when the game loop has ended and handed over to the host. */
    public static boolean ended;

    public void startApp() {
        if (!started) {
            GameScreen.hiddenFlag = false;
            resetState();
            init();
            started = true;
            GameMain.touchScreen = false;
            FastTrigger.midlet = this;
        }
        super.startApp();
    }

    /** The end of the suite's end flow: the MIDlet is gone. */
    public void onAfterInit() {
        ended = true;
        notifyDestroyed();
    }

    public void onLaunch() {
    }

    public void onEndAd() {
    }

    public void onReset() {
    }

    public void onAdScreenReady(MenuScreen menuScreen) {
    }

    public void onPauseRequest() {
    }

    /**
     * Starts game A. A run still going is ended first and the engine loads anew, as when the
     * phone starts the game again.
     */
    public static GameAHost start(Properties jad) throws Exception {
        if (GameMain.running) {
            GameMain.stop();
            Phone.waitFor(5000, () -> instance == null);
        }
        Field needsInit = GameMain.class.getDeclaredField("needsInit");
        needsInit.setAccessible(true);
        needsInit.setBoolean(null, true);
        ended = false;
        return (GameAHost) Phone.start("app.midlet.GameAHost", jad);
    }

    /** Presses and releases each key, one at a time as the game loop takes them. */
    public static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Phone.key(code);
            Thread.sleep(50);
            Phone.waitFor(2000, () -> RequestQueue.peekKey(false) == null);
            Thread.sleep(30);
        }
    }

    /** Waits until a screen of the given type is current. */
    public static boolean at(Class type) throws Exception {
        return Phone.waitFor(10000, () -> type.isInstance(Screen.getCurrent()));
    }
}
