package app.menu;

import static app.midlet.GameAHost.at;
import static app.midlet.GameAHost.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

import app.engine.GameMain;
import app.engine.PointerEvent;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.GameAHost;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import app.screen.Button;
import app.screen.Screen;
import app.screen.ScrollList;
import app.screen.SlidingButton;
import org.junit.Test;
import suite.Phone;

/**
 * The pause menu during play: opened by the right soft key and by the host hiding the game, with
 * its rows resume, restart, settings and main menu (behind a confirmation); and how game A's
 * menus, text boxes and buttons take touches and keys, and the map a level is played on.
 */
public class PauseMenuTest {

    private static final int OK = -6, BACK = -7, DOWN = '8', SELECT = '5';

    /** Waits for play, and for the loading screen's last step (its music) to be over. */
    private static boolean playing() throws Exception {
        Phone.Condition playing = () -> GameMain.appState == 4 && Screen.getCurrent() == null;
        Phone.waitFor(10000, playing);
        Thread.sleep(1000);
        return playing.holds();
    }

    /** A height inside the given row of the current menu, at the middle of the screen. */
    private static int rowY(int row) throws Exception {
        Method item = Screen.class.getDeclaredMethod("getItem", int.class);
        item.setAccessible(true);
        Button button = (Button) item.invoke(Screen.getCurrent(), 1000 + row);
        int y = 0;
        while (y < Phone.HEIGHT && !button.contains(Phone.WIDTH / 2, y)) {
            y++;
        }
        return y;
    }

    /** Starts game A afresh in English and goes on to its main menu. */
    private static void startAtMainMenu() throws Exception {
        Phone.wipe();
        Properties jad = new Properties();
        jad.setProperty("A-Glu-Locale", "en");
        GameAHost.start(jad);
        assertTrue(at(OptionDialogScreen.class));
        keys(OK);
        assertTrue(at(MainMenu.class));
    }

    @Test
    public void pauseMenuRows() throws Exception {
        Phone.wipe();
        Properties jad = new Properties();
        jad.setProperty("A-Glu-Locale", "en");
        GameAHost midlet = GameAHost.start(jad);
        assertTrue(at(OptionDialogScreen.class));
        keys(OK);
        assertTrue(at(MainMenu.class));
        keys(SELECT);                    // Adventure
        assertTrue(at(GalaxySelectScreen.class));
        keys(OK);
        assertTrue(at(LevelSelectScreen.class));
        keys(OK);
        assertTrue(playing());

        keys(BACK);
        assertTrue(at(MainMenuScreen.class));
        assertTrue(GameController.paused);
        keys(SELECT);                    // Resume
        assertTrue(playing());
        assertFalse(GameController.paused);

        keys(BACK, DOWN, DOWN, SELECT);  // Settings
        assertTrue(at(OptionsScreen.class));
        keys(BACK);
        assertTrue(at(MainMenuScreen.class));
        keys(DOWN, SELECT);              // Restart
        assertTrue(at(LoadingScreen.class));
        assertTrue(playing());

        midlet.pauseApp();               // the host hides the game
        assertTrue(at(MainMenuScreen.class));
        midlet.startApp();
        keys(DOWN, DOWN, DOWN, SELECT);  // Main menu asks first; cancel goes back
        assertTrue(at(QuitToMenuDialog.class));
        keys(BACK);
        assertTrue(at(MainMenuScreen.class));
        keys(DOWN, DOWN, DOWN, SELECT, OK);
        assertTrue(at(MainMenu.class));
        assertEquals(3, GameMain.appState);

        // A touch pressed on one row and let go on another, highlighted before, runs neither.
        Screen menu = Screen.getCurrent();
        menu.onPointer(new PointerEvent(Phone.WIDTH / 2, rowY(2), true));
        menu.onPointer(new PointerEvent(Phone.WIDTH / 2, rowY(0), false));
        Thread.sleep(300);
        assertTrue(Screen.getCurrent() instanceof MainMenu);
        menu.onPointer(new PointerEvent(Phone.WIDTH / 2, rowY(2), true));     // a quick tap
        menu.onPointer(new PointerEvent(Phone.WIDTH / 2, rowY(2), false));
        assertTrue(at(ModeSelectScreen.class));
    }

    /** Holds a key down for the given time, then lets it go. */
    private static void hold(int key, long millis) throws Exception {
        Phone.display().keyPressed(key);
        Thread.sleep(millis);
        Phone.display().keyReleased(key);
        Thread.sleep(100);
    }

    /**
     * A held down key scrolls a text too long for its box and a held up key brings it back: the
     * down key goes on scrolling when another key is pressed meanwhile, and a box built without
     * scrolling that its text made scroll does so too.
     */
    @Test
    public void heldKeysScrollALongText() throws Exception {
        startAtMainMenu();
        Screen menu = Screen.getCurrent();
        String help = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_HELP_TEXT");
        String text = help;
        for (int i = 0; i < 10; i++) {
            text += "\u00ff" + help;
        }
        Field offset = ScrollList.class.getDeclaredField("scrollY");
        offset.setAccessible(true);

        ScrollList list = new ScrollList(10, 100, Phone.WIDTH - 20, 200, true, menu);
        list.setText(text, "\r\n");
        Screen.setCurrent(list);
        Phone.display().keyPressed(DOWN);
        Thread.sleep(300);
        keys('4');
        float scrolled = offset.getFloat(list);
        Thread.sleep(300);
        Phone.display().keyReleased(DOWN);
        assertTrue(offset.getFloat(list) < scrolled);

        list = new ScrollList(10, 100, Phone.WIDTH - 20, 200, false, menu);
        list.setText(text, "\r\n");
        Screen.setCurrent(list);
        hold(DOWN, 500);
        assertTrue(offset.getFloat(list) < 0);
        hold('2', 1000);
        assertEquals(0, offset.getFloat(list), 0);
        float elapsed = list.getElapsed();
        Thread.sleep(300);
        assertTrue(list.getElapsed() > elapsed);    // the game goes on
    }

    /** A paging arrow built without its icons, which its constructor allows, can be drawn. */
    @Test
    public void arrowWithoutIconsDraws() {
        SlidingButton arrow = new SlidingButton(0, 0, null, null, 101);
        arrow.setScreen(new ScrollList(0, 0, 10, 10, false));
        arrow.draw();
    }

    /** A list moved down to its last row, cleared and filled with fewer rows, runs a row it has. */
    @Test
    public void refilledListRunsARowItHas() throws Exception {
        startAtMainMenu();
        final int[] chosen = {-1};
        LogoMenu list = new LogoMenu() {
            public void onSelect(int row) {
                chosen[0] = row;
            }
        };
        for (int i = 0; i < 5; i++) {
            list.addItem("row");
        }
        for (int i = 0; i < 4; i++) {
            list.onCancelKey();
        }
        list.clear();
        list.addItem("row");
        list.addItem("row");
        list.onAltKey();
        assertEquals(0, chosen[0]);
    }

    /** A level of the second galaxy is played on that level's own map, the galaxy's scenery. */
    @Test
    public void levelLoadsItsOwnMap() throws Exception {
        startAtMainMenu();
        GameController.level = 2;        // as the galaxy and level pages set them for 2-3
        GameController.subLevel = 3;
        GameController.campaignIndex = -1;
        Screen.setCurrent(new LoadingScreen());
        assertTrue(playing());
        Field cache = ImageCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        Vector images = (Vector) cache.get(null);
        String loaded = "";
        for (int i = 0; i < images.size(); i++) {
            loaded += ((SpriteImage) images.elementAt(i)).path + " ";
        }
        assertTrue(loaded, loaded.indexOf("/gameplay/bg_2.png") >= 0);
    }
}
