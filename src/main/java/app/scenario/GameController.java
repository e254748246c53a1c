package app.scenario;

import app.engine.GameMain;
import app.model.KeyEvent;
import app.model.RandomTable;
import app.engine.Vec2;
import app.image.ImageCache;
import app.menu.Difficulty;
import app.menu.NextLevelScreen;
import app.menu.ResultScreen;
import app.midlet.ResourceLoader;
import app.screen.Screen;
import java.io.DataInputStream;
import java.io.InputStream;

// Manages discrete single-frame game logic.
// Tracks level progress, updates game objects,
// and manages level completion transitions.
public final class GameController {

    public static int level;
    public static int subLevel = 1;
    public static int campaignIndex;
    public static int mode;

    public static boolean levelEnded;
    private static int endTimer;
    private static int endType;
    public static Shooter ship;
    public static PlayField board;
    public static float scale;
    public static boolean paused;
    public static AnimatedObject shotObject;
    public static AnimatedObject aimObject;
    public static AnimatedObject nextColorObject;
    protected static int frameTime;
    public static boolean landscape;
    public static boolean aimPending;
    public static float aimX;
    public static float aimY;
    public static ScenarioSet levelPack;
    public static ProgressBar survivalBar;
    public static LineBoard lineBoard;

    static {
        GameController.level = 1;
        GameController.campaignIndex = -1;
        GameController.mode = 2;
        GameController.endType = 0;
        GameController.scale = 1.0f;
        GameController.paused = false;
        GameController.shotObject = null;
        GameController.aimObject = null;
        GameController.nextColorObject = null;
        GameController.frameTime = 0;
        GameController.landscape = true;
        GameController.aimPending = false;
        GameController.aimX = 0.0f;
        GameController.aimY = 0.0f;
        GameController.levelPack = null;
        GameController.survivalBar = null;
        GameController.lineBoard = new LineBoard();
    }

    // Check if playing in campaign mode.
    public static boolean isCampaign() {
        return GameController.campaignIndex >= 0;
    }

    // Check if mode 2 is active.
    public static boolean isModeTwo() {
        return GameController.mode == 2;
    }

    // Check if mode 3 is active.
    public static boolean isModeThree() {
        return GameController.mode == 3;
    }

    // Check if mode 4 is active.
    public static boolean isModeFour() {
        return GameController.mode == 4;
    }

    // Advance to next sub-level or campaign level.
    public static void advanceSubLevel() {
        // Sub-levels run 1 to 15; after the 15th, the level number advances and the sub-level
        // wraps back to 1.
        if (GameController.subLevel < 15) {
            ++GameController.subLevel;
        }
        else {
            ++GameController.level;
            GameController.subLevel = 1;
        }
    }

    // Read the two default level stat values from the .lrs file.
    public static void readLevelStats(int level, int subLevel, Vec2 result) {
        try {
            // The result is zeroed first, so a missing file or a read error leaves (0, 0) rather
            // than stale values.
            result.x = 0.0f;
            result.y = 0.0f;

            // The first sub-level's file determines the byte count used below.
            InputStream stream = ResourceLoader.openResource("/map_" + level + "_1.lrs");
            if (stream == null) {
                return;
            }

            // Sum available bytes to get the file size.
            int totalBytes = 0;
            DataInputStream dataStream = new DataInputStream(stream);
            // available() is summed and skipped repeatedly until it reports 0, because a single
            // available() call may not return the whole remaining length of the stream.
            while (true) {
                int bytesRead = dataStream.available();
                totalBytes += bytesRead;
                if (bytesRead == 0) {
                    break;
                }
                dataStream.skip(bytesRead);
            }

            // Open target file and skip to stats section.
            stream = ResourceLoader.openResource("/map_" + level + "_" + subLevel + ".lrs");
            if (stream == null) {
                return;
            }
            dataStream = new DataInputStream(stream);

            // Skip to last 8 bytes, which hold the two stat values.
            dataStream.skip(totalBytes - 8);
            int time = dataStream.readInt();
            int score = dataStream.readInt();

            result.x = time;
            result.y = score;
        }
        catch (Exception ex) {
            System.out.println("Error in ReadDefaultLevelStats method.");
            ex.printStackTrace();
        }
    }

    // Update scale and screen offsets for portrait mode.
    public static void updateScale() {
        GameController.ship = null;
        GameController.board = null;
        // The landscape flag is cleared before the offsets are computed, so the landscape branch
        // below is never taken here.
        landscape = false;

        try {
            float scaleX = GameMain.screenWidth / 480.0f;
            float scaleY = GameMain.screenHeight / 800.0f;

            // Use minimum scale to keep content within screen bounds.
            if (scaleX < scaleY) {
                GameController.scale = scaleX;
            }
            else {
                GameController.scale = scaleY;
            }

            // Fixed scale for portrait layout.
            GameController.scale = 0.6375f;

            // Center horizontally and vertically.
            GameRenderer.offsetX = (GameMain.screenWidth - GameController.scale * 480.0f) / 2.0f;
            GameRenderer.offsetY = (GameMain.screenHeight - GameController.scale * 800.0f) / 2.0f;

            // In landscape mode, swap center dimensions.
            if (landscape) {
                GameRenderer.offsetX = (GameMain.screenWidth - GameController.scale * 800.0f) / 2.0f;
                GameRenderer.offsetY = (GameMain.screenHeight - GameController.scale * 480.0f) / 2.0f;
            }
        }
        catch (Exception ex) {
            // Ignore scaling errors.
        }
    }

    // Initialize new level.
    public static void startLevel() {
        // Initialize ship at center bottom.
        GameController.ship = new Shooter();
        GameController.ship.x = 480 / 2;
        GameController.ship.y = 900 - 200;
        // The aim is updated both before and after the colors are reloaded, so it matches the
        // ship's state after each step.
        GameController.ship.updateAim();
        GameController.ship.reloadColors();
        GameController.ship.updateAim();

        GameController.levelEnded = false;
        GameController.paused = false;

        // Build the play field from a fixed map or from a random map of the level pack.
        if (GameController.campaignIndex < 0) {
            GameController.levelPack = null;
            GameController.survivalBar = null;
            Scenario map = new Scenario();
            map.loadScenario("/map_" + GameController.level + "_" + GameController.subLevel + ".txt");
            GameController.board = new PlayField(10, 15, new GameEventHandler(), map);
        }
        else {
            GameController.levelPack = new ScenarioSet(GameController.mode);
            // A negative next() gives a negative remainder here, which elementAt would reject.
            Scenario map = (Scenario) GameController.levelPack.scenarios.elementAt(RandomTable.next() % ScenarioSet.count);
            // The play field starts from the map's last row.
            map.offset = map.rowCount - 1;
            GameController.board = new PlayField(10, 15, new GameEventHandler(), map);
            GameController.survivalBar = new ProgressBar();
            GameController.survivalBar.init();
        }

        // Reset per-level statistics.
        GameStats.remainingTime = 60000;
        GameStats.elapsedTime = 0;
        GameStats.score = 0;
        GameStats.shotsFired = 0;
        GameStats.ballsPopped = 0;
        GameStats.ballsDropped = 0;
        GameStats.comboCount = 0;
        GameStats.maxCombo = 0;
        GameStats.bonusCount = 0;

        // Clear previous effects.
        HitEffect.recycleAll();

        // Load border images for this level.
        GameRenderer.borderImages[GameController.level - 1][0] =
            ImageCache.getImage("/gameplay/border" + GameController.level + "_left.png");
        GameRenderer.borderImages[GameController.level - 1][1] =
            ImageCache.getImage("/gameplay/border" + GameController.level + "_right.png");
        GameRenderer.borderImages[GameController.level - 1][2] =
            ImageCache.getImage("/gameplay/border" + GameController.level + "_top.png");

        // Configure the scene's trigger objects.
        AnimatedObject object;
        // Objects 1 to 3 of the game screen's object list act as the shot, aim and next-color
        // objects; any of them may be null, and all later uses check for that.
        if ((object = ((EngineLoader) GameMain.gameLogic).model.findObject(1)) != null) {
            object.loopCount = 0;
            object.triggerTime = -1;
        }
        GameController.shotObject = object;
        if ((object = ((EngineLoader) GameMain.gameLogic).model.findObject(2)) != null) {
            object.loopCount = 0;
            object.triggerTime = -1;
        }
        GameController.aimObject = object;
        if ((object = ((EngineLoader) GameMain.gameLogic).model.findObject(3)) != null) {
            object.visible = false;
        }
        GameController.nextColorObject = object;

        aimPending = false;
    }

    // Advance game logic by elapsed milliseconds.
    public static void advanceFrames(int elapsed) {
        // The frame time in milliseconds is stored in frameTime and reused below.
        GameController.frameTime = elapsed;
        if (isCampaign()) {
            Achievements.addPlayTime(GameController.frameTime);
        }

        lineBoard.addTime(GameController.frameTime);
        int normalizedTime = GameController.frameTime;

        // Normalize large frame counts to 30ms chunks.
        if (normalizedTime <= 30) {
            updateFrame(normalizedTime);
        }
        else {
            // Process in 30ms chunks.
            for (int chunkIndex = 30; chunkIndex <= GameController.frameTime; chunkIndex += 30) {
                updateFrame(30);
            }
            // Process remainder.
            int remainder = GameController.frameTime % 30;
            if (remainder > 0) {
                updateFrame(remainder);
            }
        }
    }

    // Execute single frame update (gameplay logic with normalized deltaTime).
    private static void updateFrame(int deltaTime) {
        // Skip update if paused.
        if (GameController.paused) {
            return;
        }

        // Update ball physics and movement.
        GameController.board.tick(deltaTime);

        // Update shooter animation and input.
        if (GameController.ship != null) {
            GameController.ship.updateShooter(deltaTime);
        }

        // Update particle effects.
        Particle.updateParticles(deltaTime);
        HitEffect.update(deltaTime);

        // Update the line board's row from the board height.
        if (GameController.board.matchCountdown == -1) {
            int lineCount = GameController.board.getHeight();
            if (lineCount < 5) {
                GameController.lineBoard.setRow(-1);
            }
            else if (lineCount < 7) {
                GameController.lineBoard.setRow(0);
            }
            else if (lineCount < 8) {
                GameController.lineBoard.setRow(1);
            }
            else if (lineCount < 9) {
                GameController.lineBoard.setRow(2);
            }
            else {
                GameController.lineBoard.setRow(3);
            }
        }

        GameStats.elapsedTime += deltaTime;
        GameStats.remainingTime -= deltaTime;

        // Execute pending shot after aim animation.
        if (GameController.aimPending && GameController.aimObject != null && GameController.aimObject.triggerTime < 0) {
            GameController.ship.shoot(GameController.aimX, GameController.aimY);
            if (GameController.shotObject != null) {
                GameController.shotObject.triggerTime = 0;
            }
            GameController.aimPending = false;
        }

        // Check level completion only during active gameplay.
        if (!GameController.levelEnded) {
            // Not in campaign mode.
            if (!isCampaign()) {
                int result = GameController.board.evaluate();
                // A non-negative result keeps the level running; a positive value starts a
                // 2-second end sequence of type 1, and a negative value ends the level with type
                // -1.
                if (result >= 0) {
                    // A positive result ends the level with end type 1.
                    if (result > 0 && !GameController.levelEnded) {
                        GameController.levelEnded = true;
                        GameController.endTimer = 2000;
                        GameController.endType = 1;
                    }
                    return;
                }
                endLevel(true);
            }
            else {
                // Campaign mode.
                if (isModeTwo()) {
                    if (GameController.survivalBar != null) {
                        GameController.survivalBar.update(deltaTime);
                        if (GameController.survivalBar.isEmpty() || GameController.board.evaluate() < 0) {
                            endLevel(true);
                            return;
                        }
                    }
                }
                else if (isModeThree()) {
                    // End when time runs out.
                    if (GameStats.remainingTime <= 0 || GameController.board.evaluate() < 0) {
                        endLevel(true);
                        return;
                    }
                }
                else if (isModeFour()) {
                    if (GameController.board.evaluate() < 0) {
                        endLevel(true);
                        return;
                    }
                }
            }
        }
        // Wait for end animation, then transition to next screen.
        else if (GameController.endTimer > 0) {
            if ((GameController.endTimer -= deltaTime) <= 0) {
                GameController.endTimer = 0;
                if (GameController.endType < 0) {
                    if (GameController.campaignIndex < 0) {
                        Screen.setCurrent(new ResultScreen());
                    }
                    else {
                        Screen.setCurrent(new NextLevelScreen());
                    }
                }
                else {
                    Screen.setCurrent(new Difficulty());
                }
            }
        }
    }

    // Draw all game objects and effects.
    public static void draw() {
        GameRenderer.drawAim();
        GameRenderer.drawBorders();
        board.paint();
        Particle.drawParticles();
        HitEffect.draw();
    }

    // Trigger level end sequence.
    // The flag is not used.
    private static void endLevel(boolean won) {
        // Only the first call has an effect, so repeated end checks cannot reset the 2-second
        // timer.
        if (!GameController.levelEnded) {
            GameController.levelEnded = true;
            GameController.endTimer = 2000;
            GameController.endType = -1;
        }
    }

    // Calculate aiming angle in degrees (0-360).
    // Returns -3000 if zero vector.
    public static float angleDegrees(float deltaX, float deltaY) {
        float angle = -3000.0f;
        float magnitude;

        // The -3000 marker is returned for a zero or near-zero vector, with a squared length of
        // 1e-6 or less; callers must check for it before using the angle.
        if (deltaX != 0.0f || deltaY != 0.0f) {
            if ((magnitude = deltaX * deltaX + deltaY * deltaY) > 1.0E-6f) {
                magnitude = (float) Math.sqrt(magnitude);
                deltaX /= magnitude;
                // Only the y component counts: the angle is measured from straight up (0, -1).
                // Example: (1, 0) gives acos(0) = 90 degrees; (-1, 0) gives 360 - 90 = 270.
                angle = -1.0f * (deltaY / magnitude) + deltaX * 0.0f;

                // 57.29579 converts radians to degrees (180 / pi).
                angle = (float) KeyEvent.asin(angle) * 57.29579f;

                // Adjust angle based on X direction for full 360-degree range.
                if (deltaX < 0.0f) {
                    angle = 360.0f - angle;
                }
                // Normalize to 0-360 range.
                if (angle < 0.0f) {
                    angle += 360.0f;
                }
            }
        }
        return angle;
    }

    // Get active shooter for aiming and ball firing.
    public static Shooter getShip() {
        return GameController.ship;
    }
}
