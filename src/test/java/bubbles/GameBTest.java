package bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.menu2.CosmoInfoScreen;
import app.menu2.LanguageMenu;
import app.menu2.LostResultScreen;
import app.menu2.MainMenuScreen;
import app.menu2.NextLevelScene;
import app.menu2.RetryScene;
import app.menu2.SoundPrompt;
import app.menu2.SplashScreen;
import app.menu2.UnlockEvent;
import app.menu2.WinResultScreen;
import app.menu3.Screen;
import app.midlet2.KeyCodes;
import app.model.Effect;
import app.model.GameApp;
import app.model.KeyEvent;
import app.model.Rotator;
import app.model.TextTable;
import app.midlet2.OptionsMenu;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import sprite.SpriteCache;
import suite.Phone;

/**
 * Game B in one run: the first test boots it to the main menu, the later ones play levels from
 * there, driving the engine from the test thread while the game loop is paused.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameBTest {

    private static boolean isAt(final Class screen) throws Exception {
        return Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return screen.isInstance(Screen.getCurrent());
            }
        });
    }

    /**
     * Language menu (keys), sound prompt and splash (taps), loading, main menu: the game's own
     * start with the shipped font, texts and animation parameters.
     */
    @Test
    public void a_bootReachesMainMenuInTheChosenLanguage() throws Exception {
        Phone.wipe();
        Phone.start("app.midlet2.BootMidlet", null);
        assertTrue(isAt(LanguageMenu.class));
        assertNotNull(GameApp.primaryFont);
        assertTrue(GameApp.primaryFont.getHeight() > 0);
        String english = GameApp.gameTexts.lookup(0, "TID_SETTINGS");

        // Down to the second row (German), then the left soft key.
        Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.DOWN));
        Thread.sleep(200);
        Phone.key(-6);
        assertTrue(isAt(SoundPrompt.class));
        assertEquals(1, OptionsMenu.languageIndex);
        assertEquals(1, TextTable.loadedLanguage);

        // No sound, by touch on the right soft key; then a tap ends the splash.
        Phone.tap(Phone.WIDTH - 5, Phone.HEIGHT - 5);
        assertTrue(isAt(SplashScreen.class));
        assertTrue(!OptionsMenu.soundOn && !GameApp.soundPlayer.isEnabled());
        Phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
        assertTrue(isAt(MainMenuScreen.class));

        for (int i = 0; i < Ball.STATE_COUNT; i++) {
            assertNotNull(Ball.ANIM_PARAMS[i]);
        }
        String german = GameApp.gameTexts.lookup(1, "TID_SETTINGS");
        assertTrue(!german.equals(english) && !german.equals("NO_STRING_FOUND"));
    }

    /**
     * The shipped level file fills all ten layers and leaves the stream at the level's size; the
     * animation file read with LF line endings gives every state, as with CRLF.
     */
    @Test
    public void ab_levelLayersAndAnimationFileLoadWhole() throws Exception {
        DataInputStream level = new DataInputStream(GameBTest.class.getResourceAsStream("/b/map_1_1.lrs"));
        LevelData data = new LevelData();
        data.load(level);
        data.updateLayers(0, 9);
        assertEquals(800, level.readInt());

        InputStream in = GameBTest.class.getResourceAsStream("/b/EyesAnimParams.TXT");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c != '\r') {
                text.write(c);
            }
        }
        File lf = new File(GameBTest.class.getResource("/").toURI().resolve("b/EyesAnimParams.TXT"));
        lf.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(lf);
        out.write(text.toByteArray());
        out.close();
        try {
            for (int i = 0; i < Ball.STATE_COUNT; i++) {
                Ball.ANIM_PARAMS[i] = null;
            }
            Ball.loadAnimParams();
            for (int i = 0; i < Ball.STATE_COUNT; i++) {
                assertNotNull(Ball.ANIM_PARAMS[i]);
            }
        } finally {
            lf.delete();
            Ball.loadAnimParams();
        }
    }

    /** Starts a level through the info screen, then pauses the loop so the test runs the engine. */
    private static void startLevel(int galaxy, int level, int survivalMap) throws Exception {
        GameApp.paused = false;
        LevelManager.galaxy = galaxy;
        LevelManager.level = level;
        LevelManager.gameMode = survivalMap;
        Screen.setCurrent(new CosmoInfoScreen());
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return GameApp.appState == 4 && Screen.getCurrent() == null;
            }
        }));
        GameApp.paused = true;
        Thread.sleep(100);
        assertEquals(0, GameStats.score);
    }

    /**
     * Runs the engine in 30 ms steps until a result screen shows; with aim, fires at a ball of the
     * cannon's colour every 600 ms, preferring one beside a ball of the same colour.
     */
    private static Screen play(boolean aim) {
        Rotator at = new Rotator();
        for (int t = 0; t < 20000; t++) {
            Screen current = Screen.getCurrent();
            if (current instanceof UnlockEvent) {
                ((UnlockEvent) current).onConfirm();
            } else if (current != null) {
                return current;
            }
            Shooter shooter = LevelManager.getShooter();
            float best = -1;
            for (int b = 0; aim && t % 20 == 0 && b < LevelManager.boards.size(); b++) {
                Board board = (Board) LevelManager.boards.elementAt(b);
                for (int i = 0; i < board.getBallCount(); i++) {
                    Ball ball = board.getBall(i);
                    boolean pair = i > 0 && board.getBall(i - 1).color == ball.color
                            || i + 1 < board.getBallCount() && board.getBall(i + 1).color == ball.color;
                    float rank = (pair ? 10000 : 0) + ball.distance;
                    if (ball.color == shooter.currentColor && ball.distance > 0 && rank > best) {
                        best = rank;
                        board.getTrack().interpolate(ball.distance, at);
                    }
                }
            }
            if (best >= 0) {
                shooter.fire(at.offsetX, at.offsetY);
            }
            GameApp.getGameLogic().tick(30);
        }
        return null;
    }

    @Test
    public void b_adventureLevelIsLostWhenTheChainReachesItsEnd() throws Exception {
        startLevel(1, 1, -1);
        assertTrue(play(false) instanceof LostResultScreen);
        assertTrue(LevelManager.getPhase() > 0);
        assertEquals(0, CareerData.getUnlockedStage());
    }

    @Test
    public void c_adventureLevelIsWonAndUnlocksTheNextOneInTheSave() throws Exception {
        startLevel(1, 1, -1);
        assertTrue(play(true) instanceof WinResultScreen);
        assertTrue(GameStats.score > 0 && GameStats.time > 0);
        assertEquals(1, CareerData.getUnlockedStage());
        assertEquals(1, CareerData.getStar(0, 0));
        CareerData.save();
        CareerData.resetCareer();
        CareerData.load();
        assertEquals(1, CareerData.getUnlockedStage());
        assertEquals(GameStats.score, CareerData.getBestScore(0));
    }

    @Test
    public void d_survivalRunEndsOnItsResult() throws Exception {
        startLevel(1, 1, 0);
        assertTrue(play(false) instanceof RetryScene);
        startLevel(1, 1, 0);
        assertTrue(play(true) instanceof NextLevelScene);
    }

    private static void tick(int steps) {
        for (int i = 0; i < steps; i++) {
            GameApp.getGameLogic().tick(30);
        }
    }

    /**
     * Starts level 1-15 with every power-up unlocked and at its top level, and gives the first chain the colours
     * colour(i), with the power-up on ball 1; then a shot of the given colour joins the chain
     * behind ball at, the way a flying shot does: a slot first, the ball once the slot has opened.
     */
    private static Board shootInto(int[] colours, int powerup, int at, int colour) throws Exception {
        CareerData.resetPowerups();
        startLevel(1, 15, -1);
        for (int j = 0; j < 10; j++) {
            LevelManager.powerupLevels[j] = 4;
        }
        Board board = (Board) LevelManager.boards.elementAt(0);
        for (int t = 0; t < 200 && board.getBall(10).distance < 0; t++) {
            tick(1);
        }
        for (int i = 0; i < board.getBallCount(); i++) {
            board.getBall(i).color = (char) colours[Math.min(i, colours.length - 1)];
        }
        board.getBall(1).activatePowerup(powerup, 60000);
        Shot shot = new Shot();
        board.insertAfter(shot, board.getBall(at), (char) colour);
        tick(10);
        board.placeBall(shot, shot.hitBall, (char) colour);
        return board;
    }

    private static int count(Board board, int colour) {
        int n = 0;
        for (int i = 0; i < board.getBallCount(); i++) {
            n += board.getBall(i).color == colour ? 1 : 0;
        }
        return n;
    }

    /** Three of a colour pop at once; the two sides then close up and their run pops too. */
    @Test
    public void e_threeOfAColourPopAndTheChainClosesUp() throws Exception {
        int[] colours = {1, 1, 2, 2, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};
        Board board = shootInto(colours, 0, 3, 2);
        int n = board.getBallCount();
        assertEquals(0, count(board, 2));
        tick(60);
        assertEquals(n - 3, board.getBallCount());
        assertTrue(GameStats.dropStreak == 1 && GameStats.comboStreak == 1);
    }

    /** Each power-up takes effect when the run holding its ball pops. */
    @Test
    public void f_eachPowerUpTakesEffectWhenItsBallPops() throws Exception {
        int[] colours = {2, 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
        Board board = shootInto(colours, Ball.POW_FREEZE, 1, 2);
        float rear = board.getBall(board.getBallCount() - 1).distance;
        tick(20);
        assertEquals(rear, board.getBall(board.getBallCount() - 1).distance, 0f);

        board = shootInto(colours, Ball.POW_REVERSE, 1, 2);
        rear = board.getBall(board.getBallCount() - 1).distance;
        tick(20);
        assertTrue(board.getBall(board.getBallCount() - 1).distance < rear);

        board = shootInto(colours, Ball.POW_BOMB, 1, 2);
        int n = board.getBallCount();
        tick(60);
        assertTrue(board.getBallCount() < n);

        int[] twos = {2, 2, 0, 1, 0, 1, 2, 1, 0, 2, 0, 1, 0, 1};
        board = shootInto(twos, Ball.POW_COLOR, 1, 2);
        assertEquals(0, count(board, 2));

        board = shootInto(colours, Ball.POW_SWAP, 1, 2);
        n = count(board, 2);
        tick(60);
        assertTrue(count(board, 2) > n);

        shootInto(colours, Ball.POW_LASER, 1, 2);
        assertTrue(LevelManager.shooter.isLaser() && !LevelManager.shooter.isUniball());
        shootInto(colours, Ball.POW_UNIBALL, 1, 2);
        assertTrue(LevelManager.shooter.isUniball() && !LevelManager.shooter.isLaser());
    }

    /** The three items: the first two by their keys, the slow clock by a tap on its HUD icon. */
    @Test
    public void g_itemsWorkByKeysAndByTouch() throws Exception {
        Board board = shootInto(new int[] {2, 2, 0, 1}, 0, 1, 0);
        for (int i = 0; i < 3; i++) {
            CareerData.addInventory(i, 1);
        }
        int h = SpriteCache.getSprite("/menu/hud_tw.png").getHeight();
        int y = GameApp.screenHeight / 2 - h / 2 - 20 - h + 2 * (20 + h) + h / 2;
        GameApp.getGameLogic().onEvent(new Effect(GameApp.screenWidth - 2, y, true));
        assertEquals(0, CareerData.getInventory(2));
        int time = GameStats.time;
        int playTime = GameStats.playTime;
        tick(10);
        assertTrue(GameStats.time - time < GameStats.playTime - playTime);

        int n = board.getBallCount();
        GameApp.getGameLogic().onAction(new KeyEvent(KeyCodes.ITEM_KEY_1, false));
        tick(40);
        assertTrue(board.getBallCount() < n);
        GameApp.getGameLogic().onAction(new KeyEvent(KeyCodes.ITEM_KEY_2, false));
        assertTrue(CareerData.getInventory(0) == 0 && CareerData.getInventory(1) == 0);
        CareerData.addInventory(1, 3);
        assertEquals(3, CareerData.getInventory(1));
        GameApp.stop();
    }
}
