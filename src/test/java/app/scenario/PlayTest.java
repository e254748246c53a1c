/*
 * Plays game A end to end through the phone suite: each test boots once through BootTest.boot,
 * walks the menus by touch (or by keys in the last test), and reads the controller's static state
 * to know when play has begun and what the board holds. Shots are aimed by setting the shooter's
 * colour directly, then touching the screen point mapped from board coordinates. The booted game
 * and its career data are shared by all tests, so each one ends by backing out to the main menu,
 * where the next test expects to start.
 */
package app.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.engine.GameMain;
import app.engine.Vec2;
import app.menu.AdventureIntroScreen;
import app.menu.Difficulty;
import app.menu.GalaxySelectScreen;
import app.menu.LevelSelectScreen;
import app.menu.MainMenu;
import app.menu.ModeSelectScreen;
import app.menu.NextLevelScreen;
import app.menu.ResultScreen;
import app.midlet.BootTest;
import org.junit.Test;
import suite.Phone;

/**
 * Adventure and mode runs played by touch from the main menu through the game's controller.
 */
public class PlayTest {

    /** A finger on the screen for a few frames, so the touched row is highlighted first. */
    private static void touch(int x, int y) throws Exception {
        // Press and release go straight to the display, with a 100 ms gap so at least one frame
        // sees the finger down.
        Phone.display().pointerPressed(x, y);
        Thread.sleep(100);
        Phone.display().pointerReleased(x, y);
    }

    /**
     * The OK soft key sits in the bottom-left corner, 4 pixels in from both edges; BACK is the
     * mirror point at bottom right.
     */
    private static void tapOk() throws Exception {
        touch(4, Phone.HEIGHT - 4);
    }

    private static void tapBack() throws Exception {
        touch(Phone.WIDTH - 4, Phone.HEIGHT - 4);
    }

    /**
     * A negative matchCountdown means no match check is pending, so the board is ready for a shot;
     * the wait gives up after 10 s.
     */
    private static boolean playing() throws Exception {
        return Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return GameMain.appState == 4 && GameController.board != null
                        && GameController.ship != null && GameController.board.matchCountdown < 0;
            }
        });
    }

    /** Shoots the given colour at the board point (x, y). */
    private static void shoot(char color, float x, float y) throws Exception {
        // Board to screen is x * scale + offsetX (and likewise for y); with scale 2 and offsetX
        // 10, board x 30 becomes pixel 70.
        GameController.ship.color = color;
        touch((int) (x * GameController.scale + GameRenderer.offsetX),
                (int) (y * GameController.scale + GameRenderer.offsetY));
        // 1.5 s covers the flight, the landing and the match check before the caller looks at the
        // result.
        Thread.sleep(1500);
    }

    @Test
    public void levelIsWonAndSavedThenLost() throws Exception {
        BootTest.boot();
        touch(Phone.WIDTH / 2, 238);   // first row: adventure
        assertTrue(BootTest.current(GalaxySelectScreen.class));
        tapOk();
        assertTrue(BootTest.current(LevelSelectScreen.class));
        tapOk();
        assertTrue(playing());
        assertEquals(1, GameController.subLevel);

        // A ball of the top row's colour next to it pops the row; what hangs from it drops.
        final PlayField board = GameController.board;
        // Until the rows come down, cells[0][0] is empty and holds no colour to copy.
        assertTrue(Phone.waitFor(5000, new Phone.Condition() {
            public boolean holds() {
                return board.cells[0][0] != 0;   // the level's rows have come down
            }
        }));
        Vec2 v = new Vec2();
        board.getCellCenter(1, 2, v);
        shoot(board.cells[0][0], v.x, v.y);
        // After a won level the game shows the Difficulty screen, which is where the win is
        // recorded.
        assertTrue(BootTest.current(Difficulty.class));
        TimeLimit stats = CareerData.levelStats[0];
        assertTrue(stats.stars >= 1);
        assertTrue(CareerData.getCredits() >= 1);
        // Save, reset and load in turn prove that the stars and credits come back from storage,
        // not just from memory.
        CareerData.saveCareer();
        CareerData.resetCareer();
        CareerData.loadCareer();
        assertTrue(CareerData.levelStats[0].stars >= 1);
        assertTrue(CareerData.getCredits() >= 1);

        tapOk();   // on to level 1-2
        assertTrue(BootTest.current(LevelSelectScreen.class));
        tapOk();
        assertTrue(playing());
        assertEquals(2, GameController.subLevel);
        // Balls that match nothing, stacked under the lowest one, grow the board past its limit.
        Thread.sleep(1500);
        // At most 12 shots; the loop stops as soon as appState leaves 4, that is, once the level
        // is lost.
        for (int shot = 0; shot < 12 && GameMain.appState == 4; shot++) {
            PlayField field = GameController.board;
            // A larger r is lower on the board, so this finds the lowest ball; because the test is
            // strict, a tie in row keeps the smallest column, since columns are scanned in the
            // outer loop.
            int col = 0, row = -1;
            for (int c = 0; c < field.cols; c++) {
                for (int r = 0; r < field.rows; r++) {
                    if (field.cells[c][r] > 0 && r > row) {
                        col = c;
                        row = r;
                    }
                }
            }
            // A colour is picked only if it is on the board, differs from the target ball and
            // matches none of its six neighbours; a later k overrides an earlier one, and if none
            // fits, colour 1 is used.
            char color = 1;
            for (char k = 1; k <= 6; k++) {
                boolean near = field.cells[col][row] == k || !field.containsColor(k);
                for (int d = 0; d < 6; d++) {
                    int nc = PlayField.neighborCol(col, row, d), nr = PlayField.neighborRow(row, d);
                    near |= nc >= 0 && nr >= 0 && nc < field.cols && nr < field.rows
                            && field.cells[nc][nr] == k;
                }
                if (!near) {
                    color = k;
                }
            }
            field.getCellCenter(col, row, v);
            // 60 board units below the lowest ball, so the shot lands under it and the stack grows
            // downward.
            shoot(color, v.x, v.y + 60);
        }
        assertTrue(BootTest.current(ResultScreen.class));
        tapBack();
        assertTrue(BootTest.current(LevelSelectScreen.class));
        tapBack();
        assertTrue(BootTest.current(GalaxySelectScreen.class));
        tapBack();
        assertTrue(BootTest.current(MainMenu.class));
    }

    @Test
    public void winThatReachesTwentyStarsOpensTheNextGalaxysIntro() throws Exception {
        BootTest.boot();
        assertTrue(BootTest.current(MainMenu.class));
        // Levels 2 to 7 give 6 × 3 = 18 stars and level 8 gives 1, so 19; a win on the first
        // playable level brings the total to 20.
        for (int i = 0; i < 45; i++) {
            CareerData.levelStats[i].stars = i < 2 ? 0 : i < 8 ? 3 : i == 8 ? 1 : 0;   // 19 stars
        }
        touch(Phone.WIDTH / 2, 238);
        tapOk();
        tapOk();
        assertTrue(playing());
        int level = GameController.subLevel;
        final PlayField board = GameController.board;
        assertTrue(Phone.waitFor(5000, new Phone.Condition() {
            public boolean holds() {
                return board.cells[0][0] != 0;
            }
        }));
        Vec2 v = new Vec2();
        board.getCellCenter(1, 2, v);
        shoot(board.cells[0][0], v.x, v.y);
        assertTrue(BootTest.current(Difficulty.class));
        tapOk();
        assertTrue(BootTest.current(AdventureIntroScreen.class));
        tapOk();
        assertTrue(BootTest.current(LevelSelectScreen.class));
        assertEquals(level + 1, GameController.subLevel);
        tapBack();
        tapBack();
        assertTrue(BootTest.current(MainMenu.class));
    }

    @Test
    public void modeRunKeepsItsRecord() throws Exception {
        BootTest.boot();
        assertTrue(BootTest.current(MainMenu.class));
        // y = 276 is one row below the adventure row at 238.
        touch(Phone.WIDTH / 2, 276);   // second row: the timed mode
        assertTrue(BootTest.current(ModeSelectScreen.class));
        tapOk();
        assertTrue(playing());
        assertEquals(3, GameController.mode);
        // A remaining time of 0 ends the timed run, which should then record the forced score as
        // the mode's best.
        GameStats.score = 1234;
        GameStats.remainingTime = 0;
        assertTrue(BootTest.current(NextLevelScreen.class));
        assertEquals(1234, CareerData.statsSecondary[0][0]);
        tapBack();
        assertTrue(BootTest.current(ModeSelectScreen.class));
        tapBack();
        assertTrue(BootTest.current(MainMenu.class));
    }

    @Test
    public void keysAimShootAndSwap() throws Exception {
        BootTest.boot();
        assertTrue(BootTest.current(MainMenu.class));
        // The finally block turns touch back on, so the later tests that use touch still work.
        GameMain.touchScreen = false;   // as on a phone without touch
        try {
            Phone.key(GameMain.softKeyLeft);   // adventure
            assertTrue(BootTest.current(GalaxySelectScreen.class));
            Phone.key(GameMain.softKeyLeft);
            assertTrue(BootTest.current(LevelSelectScreen.class));
            Phone.key(GameMain.softKeyLeft);
            assertTrue(playing());
            Thread.sleep(1500);
            final PlayField board = GameController.board;
            Shooter ship = GameController.ship;
            float angle = ship.angle;
            // Holding '6' for 300 ms lets several frames turn the aim.
            Phone.display().keyPressed('6');
            Thread.sleep(300);
            Phone.display().keyReleased('6');
            assertTrue(ship.angle > angle);

            char color = ship.color, next = ship.nextColor;
            // '2' swaps the current and next colours.
            Phone.key('2');
            Thread.sleep(200);
            assertEquals(next, ship.color);
            assertEquals(color, ship.nextColor);

            final int count = board.countBubbles();
            // '5' fires; the bubble count changes once the shot lands or pops something.
            Phone.key('5');
            assertTrue(Phone.waitFor(3000, new Phone.Condition() {
                public boolean holds() {
                    return board.countBubbles() != count;
                }
            }));

            Phone.key(GameMain.softKeyRight);   // pause menu, down to its last row, main menu
            for (int i = 0; i < 3; i++) {
                Phone.key('8');
            }
            Phone.key('5');
            Phone.key(GameMain.softKeyLeft);
            assertTrue(BootTest.current(MainMenu.class));
        } finally {
            GameMain.touchScreen = true;
        }
    }
}
