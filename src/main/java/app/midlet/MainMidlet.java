/*
 * The base MIDlet that runs the game. init creates the shared GameView. startApp sizes the screen,
 * binds graphics and starts a thread whose run method ticks GameMain until it stops, and pauseApp
 * suspends the game. Other code reads the static instance and gameView, and resetState clears them
 * before a fresh init. Application properties go through readProperty, which checks each key with
 * FastTrigger and rewrites it through BundleManager.
 */
package app.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

import app.ads.AdHost;
import app.ads.FastTrigger;
import app.engine.GameView;
import app.engine.GameMain;
import app.image.GraphicsHelper;
import app.screen.Screen;

public class MainMidlet extends MIDlet implements Runnable {

    public static MainMidlet instance;
    public static GameView gameView;
    boolean started;

    public static MainMidlet getInstance() {
        return instance;
    }

    /**
     * Does nothing until started is set. After a pause (hiddenFlag set), it only clears
     * GameMain.suspended instead of building the view and thread again.
     */
    public void startApp() {
        if (!this.started) {
            return;
        }
        if (GameScreen.hiddenFlag) {
            GameMain.suspended = false;
            return;
        }

        try {
            GameMain.screenWidth = gameView.
                getScreenWidth();
            GameMain.screenHeight = gameView.
                getScreenHeight();

            // In landscape, the canvas width and height are swapped into GameMain's screen size.
            if (GameMain.isLandscape()) {
                GameMain.screenHeight = gameView.
                    getScreenWidth();
                GameMain.screenWidth = gameView.
                    getScreenHeight();
            }

            GraphicsHelper.setGraphics(gameView.
                getCanvasGraphics());

            Display.getDisplay(this).
                setCurrent(gameView);

            GameMain.initialize();

            // Each full start launches a new thread that executes run.
            new Thread(this).start();
        } catch (Exception e) {
        }
   }

    /**
     * Mirrors GameScreen.hideNotify and sets hiddenFlag, so the next startApp only resumes.
     */
    public void pauseApp() {
        GameScreen.hiddenFlag = true;
        try {
            System.out.println("               !!!!!!11pauseApp() ");
            GameMain.suspend();
        } catch (Exception e) {
        }
        MainMidlet.gameView.shown = false;
        if (GameMain.appState != 3 && Screen.getCurrent() == null) {
            GameMain.showPauseMenu();
        }

        gameView.downHeld = false;
        gameView.upHeld = false;
        gameView.leftHeld = false;
        gameView.rightHeld = false;
        if (GameMain.soundPlayer != null)
            GameMain.soundPlayer.pause();
        GameScreen.hiddenFlag = true;
    }

    public void destroyApp(boolean unconditional) {
        try {
            GameMain.release();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the property is exactly "true"; an absent property or any other value
     * gives false.
     */
    public final boolean getBooleanProperty(String key, boolean def) {
        final String property = this.readProperty(key);
        return property != null && property.compareTo(
            "true") == 0;
    }
    public final String getProperty(
        String key,
        String defaultValue)
    {
        final String property = this.readProperty(key);
        if (property == null) {
            return defaultValue;
        }
        return property;
    }

    private String readProperty(final String key) {
        try {
            FastTrigger.triggerCheck(key);
            return this.getAppProperty(BundleManager.rewriteJadParam1(key));
        }
        catch (Exception ex) {
            return null;
        }
    }

    public void run() {
        try {
            // Runs about one tick every 20 ms, plus the time the tick takes, until
            // GameMain.running becomes false.
            while (GameMain.running) {
                GameMain.tick();
                Thread.sleep(20L);
            }
            GameMain.release();

            // instance is captured before onAfterInit runs and cleared only after resumeRequest,
            // so that call still reaches this MIDlet.
            final MIDlet current = MainMidlet.instance;

            // Any error from the ad host is ignored, including a ClassCastException when the
            // midlet is not an AdHost, so shutdown goes on.
            try {
            ((AdHost) FastTrigger.midlet).
                onAfterInit();
            } catch (Exception e) {
            }

            current.resumeRequest();
            MainMidlet.instance = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetState() {
        instance = null;
        gameView = null;
    }

    /**
     * Must run before startApp so that gameView exists for the calls there.
     */
    public void init() {
        instance = this;
        gameView = new GameView();
        this.getProperty("MIDlet-Version", "1.0.0");
    }

    public void onAfterInit() {
    }

    public void constructorMainApp() {
    }

}
