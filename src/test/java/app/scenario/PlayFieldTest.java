package app.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.engine.GameMain;
import app.engine.Vec2;
import app.image.GraphicsHelper;
import app.midlet.BootTest;
import app.screen.Screen;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import suite.Phone;

/**
 * The board's rules with the game's event handler: matching, dropping and the special balls.
 */
public class PlayFieldTest {

    private int mode, campaignIndex;

    @Before
    public void setUp() throws Exception {
        BootTest.boot();
        mode = GameController.mode;
        campaignIndex = GameController.campaignIndex;
        GameController.mode = 0;
        GameController.campaignIndex = -1;
        GameController.board = null;
        GameController.ship = new Shooter();
        HitEffect.loadImages();
    }

    @After
    public void tearDown() {
        GameController.mode = mode;
        GameController.campaignIndex = campaignIndex;
    }

    /** A board whose rows are the given strings of cell digits (':' is 10 and so on). */
    private static PlayField board(String[] rows) {
        Scenario scenario = new Scenario();
        scenario.grid = new char[10][rows.length];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 10; c++) {
                scenario.grid[c][r] = (char) (rows[r].charAt(c) - '0');
            }
        }
        scenario.rowCount = rows.length;
        scenario.offset = rows.length - 1;
        scenario.balls = new int[] {1};
        return new PlayField(10, 15, new GameEventHandler(), scenario);
    }

    /** A ball of the colour hits the cell (col, row) and lands in the cell (toCol, toRow). */
    private static void shoot(PlayField field, int color, int col, int row, int toCol, int toRow) {
        Vec2 v = new Vec2();
        field.getCellCenter(toCol, toRow, v);
        field.placeShot((char) color, v.x, v.y, col, row);
        field.tick(100);
    }

    @Test
    public void threeOfAColourPopAndWhatHangsFromThemDrops() {
        PlayField field = board(new String[] {"1100000000", "8000000000", "<000000000", "0000000000"});
        GameStats.remainingTime = 1000;
        GameStats.bonusCount = 0;
        shoot(field, 2, 1, 0, 2, 0);
        assertEquals(1, field.cells[0][0]);
        assertEquals(1, field.cells[1][0]);
        assertEquals(2, field.cells[2][0]);

        shoot(field, 1, 1, 0, 1, 1);
        assertEquals(0, field.cells[0][0] + field.cells[1][0] + field.cells[1][1]);
        assertEquals(2, field.cells[2][0]);
        // The time ball and the item ball fell with the group they hung from.
        assertEquals(0, field.cells[0][1] + field.cells[0][2]);
        assertEquals(15000, GameStats.remainingTime);
        assertEquals(1, GameStats.bonusCount);
    }

    @Test
    public void bombRainbowAndFireBalls() {
        PlayField field = board(new String[] {"3732921:1;", "0000000000", "0000000000", "0000000000"});
        int before = GameStats.score;
        shoot(field, 5, 1, 0, 0, 1);   // the bomb takes its neighbours with it
        assertEquals(0, field.cells[0][0] + field.cells[1][0] + field.cells[2][0] + field.cells[0][1]);
        assertEquals(before + 30, GameStats.score);   // three balls; the empty neighbour is no ball
        assertEquals(2, field.cells[3][0]);

        shoot(field, 6, 4, 0, 4, 1);   // the rainbow ball and its neighbours take the shot's colour
        assertEquals(6, field.cells[3][0]);
        assertEquals(6, field.cells[4][0]);
        assertEquals(6, field.cells[5][0]);

        int score = GameStats.score;
        shoot(field, 1, 7, 0, 7, 1);   // fire clears its row, all but the wall
        assertEquals(score, GameStats.score);   // the empty cell left behind is no match
        for (int c = 0; c < 10; c++) {
            assertEquals(c == 9 ? 11 : 0, field.cells[c][0]);
        }
        assertEquals(0, field.countBubbles());
    }

    @Test
    public void streakOfTenPopsUnlocksItsAchievementAndTheComboStaysAtFive() {
        Achievements.reset();
        GameEventHandler handler = new GameEventHandler();
        for (int i = 0; i < 10; i++) {
            handler.onCleaningDestroyedFinished(3);
        }
        assertTrue(Achievements.isUnlocked(2) && Achievements.isUnlocked(3));
        assertEquals(5, GameStats.currentStreak);
    }

    @Test
    public void rowsComingDownDuringTheMatchCheckCarryTheLandedBall() {
        PlayField field = board(new String[] {"0000000000", "0000000000", "2222222222", "2222222222",
                "1100000000", "0000000000", "0000000000", "0000000000"});
        field.tick(60);   // the sparse board starts to come down
        Vec2 v = new Vec2();
        field.getCellCenter(2, 0, v);
        field.placeShot((char) 1, v.x, v.y, 1, 0);
        field.tick(40);   // two rows come down while the match check waits
        field.tick(20);
        // The three ones, now in row 2, popped; the rows of twos that came down stayed.
        assertEquals(0, field.cells[0][2] + field.cells[1][2] + field.cells[2][2]);
        assertEquals(2, field.cells[0][0]);
        assertEquals(2, field.cells[9][1]);
    }

    @Test
    public void levelFileStartsFromItsLastRowWithEitherLineEnding() throws Exception {
        Scenario crlf = new Scenario();
        assertEquals(1, crlf.loadScenario("/map_1_1.txt"));
        // The first row pushed onto the board is the file's last grid row, " 0 0 0 0 0 0 0 0 2 0".
        assertEquals(7, crlf.offset);
        assertEquals(2, crlf.grid[8][crlf.offset]);
        assertEquals(1, crlf.grid[0][0]);

        // The same level saved with LF line endings reads the same.
        InputStream in = PlayFieldTest.class.getResourceAsStream("/a/map_1_1.txt");
        ByteArrayOutputStream lf = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            if (c != '\r') {
                lf.write(c);
            }
        }
        in.close();
        File file = new File(new File(PlayFieldTest.class.getResource("/").toURI()), "a/map_lf.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(lf.toByteArray());
        out.close();
        try {
            Scenario s = new Scenario();
            assertEquals(1, s.loadScenario("/map_lf.txt"));
            assertEquals(crlf.timeLimit, s.timeLimit);
            assertEquals(crlf.twoStarScore, s.twoStarScore);
            assertEquals(crlf.threeStarScore, s.threeStarScore);
            assertEquals(3, s.balls.length);
            assertEquals(crlf.offset, s.offset);
            for (int r = 0; r <= crlf.offset; r++) {
                for (int c = 0; c < 10; c++) {
                    assertEquals(crlf.grid[c][r], s.grid[c][r]);
                }
            }
        } finally {
            file.delete();
        }
    }

    @Test
    public void slowSceneryStillMoves() {
        AnimatedObject object = new AnimatedObject();
        object.visible = false;
        object.speed = 25.0f;   // half a unit in a 20 ms frame
        GameController.frameTime = 20;
        for (int i = 0; i < 10; i++) {
            object.update();
        }
        assertEquals(5, object.posX);
    }

    @Test
    public void rectangleIsFilledWhereAsked() throws Exception {
        Screen before = Screen.getCurrent();
        Screen.setCurrent(new Screen() {
            public void updateState() {
            }

            public void draw() {
                GraphicsHelper.setColor(0x000000);
                GraphicsHelper.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                GraphicsHelper.setColor(0xFF0000);
                GraphicsHelper.fillRect(100, 200, 20, 20);
            }
        });
        try {
            Thread.sleep(300);
            assertEquals(0xFF0000, Phone.pixel(110, 210));
            assertEquals(0x000000, Phone.pixel(10, 10));
        } finally {
            Screen.setCurrent(before);
        }
    }
}
