package app.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ads.trigger.TriggerManager;
import app.menu3.ArrowButton;
import app.menu3.Screen;
import app.menu3.ScrollList;
import app.menu3.SelectorItem;
import app.midlet2.BaseMidlet;
import app.midlet2.EndMidlet;
import app.midlet2.OptionsMenu;
import app.midlet2.SoundManager;
import app.model.GameApp;
import app.model.TextTable;
import bubbles.CareerData;
import bubbles.LevelManager;
import bubbles.Stats;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import org.junit.AfterClass;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import suite.Phone;

/**
 * Game B's menus driven by keys and touch: shop, options, pause, demo build, cheats and quit.
 * Each start is a restart of the same suite: the game's statics are set back as a fresh class
 * load would leave them, the record stores stay.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameBMenusTest {

    private static final int OK = -6;
    private static final int BACK = -7;

    private static boolean isAt(final Class screen) throws Exception {
        return Phone.waitFor(10000, () -> screen.isInstance(Screen.getCurrent()));
    }

    private static void key(int code) throws Exception {
        Phone.key(code);
        Thread.sleep(150);
    }

    private static void keys(String typed) throws Exception {
        for (int i = 0; i < typed.length(); i++) {
            key(typed.charAt(i));
        }
    }

    private static int action(int gameAction) {
        return ((Canvas) Phone.current()).getKeyCode(gameAction);
    }

    /** Moves down to a row of the current list and picks it with the left soft key. */
    private static void pick(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            key(action(Canvas.DOWN));
        }
        key(OK);
    }

    /** Ends a running game the way its loop ends, and waits until the loop is over. */
    private static boolean stop() throws Exception {
        GameApp.stop();
        return Phone.waitFor(5000, () -> BaseMidlet.instance == null);
    }

    private static void setStatic(Class type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The gems the career held when the sound question came up, right after the boot's load. */
    private static int gemsAtBoot;

    /** Starts game B with the given JAD keys. */
    private static void boot(Properties jad) throws Exception {
        stop();
        setStatic(GameApp.class, "firstRun", Boolean.TRUE);
        setStatic(GameApp.class, "firstFrame", Boolean.TRUE);
        GameApp.paused = false;
        GameApp.appState = 3;
        Screen.setCurrent(null);
        TriggerManager.midlet = Phone.start(EndMidlet.class.getName(), jad);
    }

    /** Starts game B in English (plus the given JAD keys) and answers the sound question. */
    private static void start(Properties jad, boolean sound) throws Exception {
        Properties props = new Properties();
        props.setProperty("B-Glu-Locale", "en");
        if (jad != null) {
            props.putAll(jad);
        }
        boot(props);
        assertTrue(isAt(SoundPrompt.class));
        gemsAtBoot = CareerData.getGems();
        key(sound ? OK : BACK);
        assertTrue(isAt(SplashScreen.class));
        Phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
        assertTrue(isAt(MainMenuScreen.class));
    }

    @AfterClass
    public static void end() throws Exception {
        stop();
        setStatic(GameApp.class, "firstRun", Boolean.TRUE);
        setStatic(GameApp.class, "firstFrame", Boolean.TRUE);
        Screen.setCurrent(null);
        TriggerManager.midlet = null;
        Phone.platformRequests.clear();
    }

    /** Typed on the keypad and confirmed with '#': +200 gems. */
    @Test
    public void a_cheatCodesTakeEffect() throws Exception {
        Phone.wipe();
        start(null, false);
        assertEquals(0, CareerData.getGems());
        keys("700#");
        assertTrue(Phone.waitFor(5000, () -> CareerData.getGems() == 200));
    }

    /**
     * The shop's left soft key (its shop image) buys, the right one (back) leaves; the upgrade and
     * the gems it cost are in the save after quitting from the main menu.
     */
    @Test
    public void b_purchaseSpendsGemsAndIsSaved() throws Exception {
        pick(2);
        assertTrue(isAt(PowerUpScreen.class));
        assertFalse(CareerData.isPowerupUnlocked(0));
        keys("500#");
        assertTrue(Phone.waitFor(5000, () -> CareerData.isPowerupUnlocked(0)));
        key(action(Canvas.RIGHT));
        key(action(Canvas.LEFT));
        int cost = CareerData.getNextUpgradeCost(0);
        assertTrue(cost > 0);
        key(OK);
        assertTrue(Phone.waitFor(5000, () -> CareerData.getGems() == 200 - cost));
        assertEquals(1, CareerData.getUpgradeLevel(0));
        Phone.tap(Phone.WIDTH - 5, Phone.HEIGHT - 5);
        assertTrue(isAt(MainMenuScreen.class));

        // Quit asks first: cancel stays, OK saves and hands over to the end flow.
        pick(5);
        assertTrue(isAt(QuitDialog.class));
        key(BACK);
        assertTrue(isAt(MainMenuScreen.class));
        int prepared = EndMidlet.prepared;
        pick(5);
        assertTrue(isAt(QuitDialog.class));
        key(OK);
        assertTrue(Phone.waitFor(5000, () -> BaseMidlet.instance == null));
        assertEquals(prepared + 1, EndMidlet.prepared);

        // A new start loads the classes anew: no level stats yet when the boot reads the save.
        CareerData.spendGems(CareerData.getGems());
        CareerData.resetPowerups();
        CareerData.levels = new Stats[45];
        start(null, false);
        assertEquals(200 - cost, gemsAtBoot);
        assertEquals(200 - cost, CareerData.getGems());
        assertEquals(1, CareerData.getUpgradeLevel(0));
    }

    /**
     * Vibration turned on survives a restart; with the sound saved off and then turned on at the
     * question, the options still start with the sound row.
     */
    @Test
    public void c_settingSurvivesRestart() throws Exception {
        pick(4);
        assertTrue(isAt(OptionsMenu.class));
        pick(1);
        assertTrue(Phone.waitFor(5000, () -> OptionsMenu.vibrationOn));
        assertTrue(stop());

        OptionsMenu.vibrationOn = false;
        start(null, true);
        assertTrue(OptionsMenu.vibrationOn);
        pick(4);
        assertTrue(isAt(OptionsMenu.class));
        pick(1);
        assertTrue(Phone.waitFor(5000, () -> !OptionsMenu.vibrationOn));
        assertTrue(Screen.getCurrent() instanceof OptionsMenu);
    }

    /**
     * Hiding the app or the right soft key in play opens the pause menu: resume, restart,
     * settings, quit to the menu.
     */
    @Test
    public void d_pauseMenuRows() throws Exception {
        Screen.setCurrent(null);
        LevelManager.galaxy = 1;
        LevelManager.level = 1;
        LevelManager.gameMode = -1;
        Screen.setCurrent(new CosmoInfoScreen());
        Phone.Condition playing = () -> GameApp.appState == 4 && Screen.getCurrent() == null;
        assertTrue(Phone.waitFor(10000, playing));
        // The level's start ends with its music.
        Thread.sleep(500);

        // The host hides the app, then shows it again.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(isAt(PauseMenu.class));
        assertTrue(LevelManager.paused);
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(GameApp.paused);
        pick(0);
        assertTrue(Phone.waitFor(10000, playing));
        assertFalse(LevelManager.paused);

        key(BACK);
        assertTrue(isAt(PauseMenu.class));
        pick(1);
        assertTrue(Phone.waitFor(10000, playing));

        key(BACK);
        pick(2);
        assertTrue(isAt(OptionsMenu.class));
        key(BACK);
        assertTrue(isAt(PauseMenu.class));

        pick(3);
        assertTrue(isAt(QuitToMenuDialog.class));
        key(BACK);
        assertTrue(isAt(PauseMenu.class));
        pick(3);
        key(OK);
        assertTrue(isAt(MainMenuScreen.class));
        assertEquals(3, GameApp.appState);
    }

    /**
     * With the demo and upsell keys the menu gains their rows; adventure shows the trial notice,
     * the demo row leads to the buy offer and its link.
     */
    @Test
    public void e_demoBuildShowsTrialNoticeInsteadOfAdventure() throws Exception {
        Properties jad = new Properties();
        jad.setProperty("B-Glu-Demo-Enabled", "true");
        jad.setProperty("B-Glu-Demo-URL", "http://shop.example/full");
        jad.setProperty("B-Glu-Upsell-Enabled", "true");
        jad.setProperty("B-Glu-Upsell-URL", "http://shop.example/other");
        start(jad, false);

        pick(3);
        assertTrue(isAt(TrialNoticeScreen.class));
        key(BACK);
        assertTrue(isAt(MainMenuScreen.class));

        pick(2);
        assertTrue(isAt(UpsellGameDialog.class));
        key(BACK);
        assertTrue(isAt(MainMenuScreen.class));

        Phone.platformRequests.clear();
        pick(0);
        assertTrue(isAt(AboutScreen.class));
        key(OK);
        assertTrue(isAt(BuyFullDialog.class));
        key(OK);
        assertTrue(isAt(MainMenuScreen.class));
        assertEquals("http://shop.example/full", Phone.platformRequests.lastElement());

        // A phone that must close the MIDlet to open the page: the game ends as on quit.
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {MicroEmulator.class},
                (proxy, method, args) -> "platformRequest".equals(method.getName())
                        ? Boolean.TRUE : method.invoke(emulator, args)));
        try {
            int prepared = EndMidlet.prepared;
            pick(2);
            assertTrue(isAt(UpsellGameDialog.class));
            key(OK);
            assertTrue(Phone.waitFor(5000, () -> BaseMidlet.instance == null));
            assertTrue(EndMidlet.prepared > prepared);
        } finally {
            MIDletBridge.setMicroEmulator(emulator);
        }
    }

    /**
     * Without Glu-Locale the language comes first, then the sound question and the splash. The
     * menu applies no language until a row is picked, and English after German loads English.
     */
    @Test
    public void f_languageIsAskedFirst() throws Exception {
        boot(new Properties());
        assertTrue(isAt(LanguageMenu.class));
        pick(1);
        assertTrue(isAt(SoundPrompt.class));
        assertEquals(1, OptionsMenu.languageIndex);
        assertEquals(1, TextTable.loadedLanguage);

        Screen prompt = Screen.getCurrent();
        LanguageMenu menu = new LanguageMenu();
        assertSame(prompt, Screen.getCurrent());
        assertEquals(1, OptionsMenu.languageIndex);
        Screen.setCurrent(menu);
        pick(0);
        assertTrue(Phone.waitFor(5000, () -> TextTable.loadedLanguage == 0));
        assertTrue(isAt(SoundPrompt.class));
        key(BACK);
        assertTrue(isAt(SplashScreen.class));
        Phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
        assertTrue(isAt(MainMenuScreen.class));
    }

    /**
     * A quick tap picks the row tapped; a list refilled with fewer rows selects its first row; a
     * text box wraps to its own width; arrows and selectors without images draw; a new track
     * closes the old player.
     */
    @Test
    public void g_listsWidgetsAndMusic() throws Exception {
        // The settings row, fifth of the main menu's six.
        Phone.tap(Phone.WIDTH / 2, 451);
        assertTrue(isAt(OptionsMenu.class));
        key(BACK);
        assertTrue(isAt(MainMenuScreen.class));

        final int[] picked = {-1};
        TiledScreen list = new TiledScreen() {
            public void onItemSelected(int index) {
                picked[0] = index;
            }
        };
        for (int i = 0; i < 12; i++) {
            list.addItem("row");
        }
        for (int i = 0; i < 11; i++) {
            list.onMoveDown();
        }
        list.clearItems();
        list.addItem("a");
        list.addItem("b");
        list.onSelect();
        assertEquals(0, picked[0]);

        String text = GameApp.gameTexts.getText(0, "TID_HELP_TEXT");
        ScrollList narrow = new ScrollList(false, 0, 0, Phone.WIDTH / 3, 10);
        narrow.setItems(text);
        ScrollList wide = new ScrollList(false, 0, 0, Phone.WIDTH, 10);
        wide.setItems(text);
        assertTrue(((Vector) get(narrow, "items")).size() > ((Vector) get(wide, "items")).size());

        ArrowButton arrow = new ArrowButton(0, 0, null, null, 7);
        SelectorItem selector = new SelectorItem(0, 0, null, null, 8);
        arrow.setOwner(list);
        selector.setOwner(list);
        arrow.draw();
        selector.draw();

        SoundManager sound = new SoundManager();
        sound.playMusic("/mainmenu.mid");
        Player first = (Player) get(sound, "currentPlayer");
        assertNotNull(first);
        sound.playMusic("/galaxy_1.mid");
        assertEquals(Player.CLOSED, first.getState());
        sound.releaseAllPlayers();
    }
}
