/*
 * Holds the state of the level being played in static fields, which the shooter and renderer read
 * directly. loadLevel reads a map stream into per-slot arrays and strings, and startLevel then
 * turns each filled track slot into a Board and builds a Shooter that feeds every board, so
 * loadLevel must run first. advance drives play in steps of at most 30 time units, each updating
 * timers, boards and the shooter. Once every board is empty, a 2000-unit countdown ends in a
 * result screen chosen by phase and gameMode.
 */
package bubbles;

import app.menu2.LostResultScreen;
import app.menu2.NextLevelScene;
import app.menu2.RetryScene;
import app.menu2.WinResultScreen;
import app.menu3.Screen;
import app.midlet2.BaseMidlet;
import app.midlet2.ResourceLoader;
import app.model.GameApp;
import app.model.KeyEvent;
import app.model.RandomTable;
import app.model.Rotator;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class LevelManager {
  public static int    galaxy        = 1; 
  public static int    level         = 1; 
  public static int    gameMode      = -1; 
  /**
   * Index 0..3 is a track slot throughout: paths, startXs/startYs and the per-slot ball arrays
   * below all share it.
   */
  private static Track[] paths         = new Track[4]; 
  public static Vector boards 		 = new Vector(); 
  private static int    powerupTimer     = 0; 
  /**
   * 0 while play goes on, 1 once any board has reached the end of its track; decided turns 1 once
   * all boards are empty and then freezes play while countdown runs down.
   */
  private static char   phase         = 0;             
  private static char   decided    = 0;             
  private static int    countdown        = 0; 
  public static Shooter   shooter       = null; 
  /**
   * Shooter start points; -100 marks a slot with no start point, and the checks below treat
   * anything above -80 as a real point.
   */
  public static float[] startXs       = new float[4]; 
  public static float[] startYs       = new float[4]; 
  private static int[]  colorCounts     = new int[4]; 
  private static int[]  ballCounts    = new int[4]; 
  private static float[] baseSpeeds     = new float[4]; 
  private static float[] lowSpeeds    = new float[4]; 
  private static float[] ballAccels    = new float[4]; 
  private static float[] slideSpeeds     = new float[4]; 
  private static float[] highSpeeds    = new float[4]; 
  private static int[]  safeCounts    = new int[4]; 
  public static String title       = new String(""); 
  public static String subtitle    = new String(""); 
  public static String hint        = new String(""); 
  public static int[]  powerupWeights  = new int[10]; 
  private static int    powerupInterval    = 0; 
  public static int    powerupDuration  = 0; 
  public static String[] powerupNames   = new String[10]; 
  /**
   * Indexed [powerup type][upgrade level]; the file fills it, but startLevel overwrites every
   * entry from CareerData, and the getters pick the column given by powerupLevels.
   */
  private static int[][] powerupValues  = new int[10][5]; 
  public static int[]  powerupLevels = new int[10]; 
  private static float explodeScale    = 0.0F; 
  private static float swapScale         = 0.0F; 
  private static float freezeScale      = 0.0F; 
  public static String imageName   = new String(""); 
  public static String soundName   = new String(""); 
  public static String musicName   = new String(""); 
  public static String iconName    = new String(""); 
  private static String fontName    = new String(""); 
  public static String skinName    = new String(""); 
  public static String backdropName = new String(""); 
  private static String extraName   = new String(""); 
  private static int slowTimer     = 0; 
  public static float scale         = 1.0F;         
  public static boolean paused = false; 
  protected static int    elapsed      = 0; 
  public static boolean mirrored = true; 


  /**
   * Counts levels 1..15 and then moves on to level 1 of the next galaxy.
   */
  public static void nextLevel() {
    if (level < 15) {
      level++;
    }
    else {
      galaxy++;
      level = 1;
    }
  }

  /**
   * Reads an int length and then that many bytes, widening each to a char in 0..255. Any failure,
   * such as end of stream or a negative length, returns null instead of throwing.
   */
  private static String readString(DataInputStream stream) {
    try {
      int      length = stream.readInt();
      char[]      buf    = new char[length];
      for (int i = 0; i < length; i++){
         buf[i] = (char)(stream.readByte() & 0xFF);
      }
      return new String(buf);
    }
    catch(Exception e){
    	return null;
    }
  }
  
 /**
  * Offsets are zeroed first, so a missing file or a read error leaves the rotator at 0, 0.
  */
 public static void loadLevelStats(int bundle, int level, Rotator rotator) {
    try {
      rotator.offsetX = 0;
      rotator.offsetY = 0;
    
      InputStream inFile = ResourceLoader.getResource("/map_" + bundle + "_" + level + ".lrs");
      if (inFile == null)
        return;
      DataInputStream dis = new DataInputStream(inFile);
      // available() may report only part of the stream, so the loop adds and skips chunks until it
      // reports 0. For a 120-byte file readbytes ends at 120, and the second pass skips 112 bytes
      // and reads the two trailing ints.
      int readbytes = 0;
      for (;;) {
        int len = dis.available();
        readbytes += len;
        if (len == 0)
          break;
        dis.skip(len);
      }
      // The file is opened again because the first stream has been skipped to its end.
      InputStream res = ResourceLoader.getResource("/map_" + bundle+ "_" + level + ".lrs");
      if (res == null)
        return;
      // The last two ints of the file hold the default stats.
      DataInputStream ds = new DataInputStream(res);
      ds.skipBytes(readbytes - 8);
      int targetTime = ds.readInt();
      int targetScore = ds.readInt();
      rotator.offsetX = targetTime;
      rotator.offsetY = targetScore;
    }
    catch (Exception e) {
      System.out.println("Error in ReadDefaultLevelStats method.");
      e.printStackTrace();
    }
  }

  /**
   * The read order below is the map format: size, four start points, four tracks, four ball
   * settings, strings, powerup table, scales and resource names. Old boards are reset and dropped
   * before anything is read.
   */
  public static void loadLevel(DataInputStream dis) {
    int cnt = boards.size();
    for (int ib = 0; ib < cnt; ib++) 
      ((Board)boards.elementAt(ib)).reset(); 
    boards.removeAllElements();
    shooter = null; 
    for (int ipath = 0; ipath < 4; ipath++) {
      startXs[ipath] = -100.0F; 
      startYs[ipath] = -100.0F; 
    }
    mirrored = true;
    int width; int height;
    paths[3] = paths[2] = paths[1] = paths[0] = null; 
    try {
      width = dis.readInt();
      height = dis.readInt();
      float scalex = (float) GameApp.screenWidth / width;
      float scaley = (float) GameApp.screenHeight / height;
      if (scalex < scaley)
        scale = scalex;
      else
        scale = scaley;
      scale = 0.75F;
      // Centres a map of the scaled size; with width 400, scale 0.75 and a screen 240 wide, the
      // offset is (240 - 300) / 2 = -30. When mirrored, the map is turned a quarter turn, so its
      // height spans the screen's x axis.
      GameRenderer.offsetX = (GameApp.screenWidth - scale * width) / 2.0F;
      GameRenderer.offsetY = (GameApp.screenHeight - scale * height) / 2.0F;
      if (mirrored) {
        GameRenderer.offsetX = (GameApp.screenWidth - scale * height) / 2.0F;
        GameRenderer.offsetY = (GameApp.screenHeight - scale * width) / 2.0F;
      }

      for (int ipath = 0; ipath < 4; ipath++) {
        startXs[ipath] = dis.readFloat();
        startYs[ipath] = dis.readFloat();
        if (mirrored) {
          // Turns (x, y) into (height - y, x); with height 320, the point (10, 50) becomes (270,
          // 10). Track points at 174 and 185 use the same mapping.
          float temp = startYs[ipath];
          startYs[ipath] = startXs[ipath];
          startXs[ipath] = (height - temp);
        }
      }
      int npath; float x, y;
      for (int ipath = 0; ipath < 4; ipath++) {
        npath = dis.readInt();
        // A slot whose point count is 0 or less stays null, and startLevel skips it.
        if (npath > 0) {
          Track t = new Track();
          x = dis.readFloat();
          y = dis.readFloat();
          if(mirrored){
	          float temp = y;
	          y=x;
	          x=(height -temp);
	      }
          
          t.clear();
          // Track points are cut to ints, dropping any fraction of the rotated coordinates.
          t.addPoint((int)x, (int)y);
          for (int ip = 1; ip < npath; ip++) {
            x = dis.readFloat();
            y = dis.readFloat();
            if(mirrored){
            	 float temp = y;
           		 y=x;
           		 x=(height -temp);
            }
            t.addPoint((int)x, (int)y);
          }
          paths[ipath] = t;
        }
        else
          paths[ipath] = null;
      }
      // All four slots are read even when their track is null, so the stream stays aligned.
      for (int iball = 0; iball < 4; iball++) {
        colorCounts[iball] = dis.readInt();
        ballCounts[iball] = dis.readInt();
        baseSpeeds[iball] = dis.readFloat();
        lowSpeeds[iball] = dis.readFloat();
        ballAccels[iball] = dis.readFloat();
        slideSpeeds[iball] = dis.readFloat();
        highSpeeds[iball] = dis.readFloat();
        safeCounts[iball] = dis.readInt();
      }
      title = readString(dis);
      subtitle = readString(dis);
      hint = readString(dis);
      // These strings are read only to move past them in the stream; the same holds at 227 and
      // 242.
      readString(dis);
      readString(dis);
      readString(dis);
      readString(dis);
      readString(dis);
      readString(dis);
      readString(dis);
      for (int i = 0; i < 10; i++)
        powerupWeights[i] = dis.readInt();
      powerupInterval = dis.readInt();
      powerupDuration = dis.readInt();
      for (int ilevel = 0; ilevel < 10; ilevel++) {
        powerupNames[ilevel] = readString(dis);
        for (int i = 0; i < 5; i++)
          powerupValues[ilevel][i] = dis.readInt();
        powerupLevels[ilevel] = dis.readInt();
      }
      readString(dis);
      readString(dis);
      readString(dis);
      readString(dis);
      readString(dis);
      readString(dis);
      explodeScale = dis.readFloat();
      swapScale = dis.readFloat();
      freezeScale = dis.readFloat();
      imageName = readString(dis);
      soundName = readString(dis);
      musicName = readString(dis);
      iconName = readString(dis);
      fontName = readString(dis);
      skinName = readString(dis);
      readString(dis);
      backdropName = readString(dis);
      readString(dis);
      extraName = readString(dis);
      dis.readInt(); dis.readInt();
      return;
    }
    catch (Exception e) {
      return;
    }
  }
 

  /**
   * Each non-null track from loadLevel becomes a Board, with the file's base and low speeds scaled
   * by 0.8. The track's length becomes the board's end distance, and the track's samples are built
   * after the board is stored.
   */
  public static void startLevel() {
    for (int slot = 0; slot < 4; slot++) {
      if (paths[slot] != null) {
        Track path = paths[slot];
        Board board = new Board();
        board.setColorCount(colorCounts[slot]);
        board.explodeScale = explodeScale;
        board.swapScale = swapScale;
        board.freezeScale = freezeScale;
        board.highSpeed = highSpeeds[slot];
        board.baseSpeed = baseSpeeds[slot] * 0.8F;
        board.safeCount = safeCounts[slot];
        board.lowSpeed = lowSpeeds[slot] * 0.8F;
        board.slideSpeed = slideSpeeds[slot];
        board.targetCount = ballCounts[slot];
        // Any gameMode of 0 or more makes this round 1, and -1 makes it round 0.
        if (gameMode >= 0)
          board.round = 1;
        else
          board.round = 0;
        board.populate(ballCounts[slot]);
        board.setTrack( path);
        board.setEndDistance(path.getLength());
        boards.addElement(board);
        path.buildSamples();
      }
    }
    shooter = new Shooter();
    // The shooter always starts on slot 0's point, even if that slot has no track.
    shooter.setPosition(startXs[0], startYs[0]);
    for(int i=0;i<boards.size();i++)
    	shooter.addBoard((Board)boards.elementAt(i));
    // The colours are rolled only after every board is attached, since choosing them scans the
    // colours left on those boards.
    shooter.rollColors();
    shooter.updateOffsets();
    slowTimer = 0;
    powerupTimer = 0;
    phase = 0; decided = 0; paused = false;
    // File values are replaced by the player's upgrade data, so the powerup getters reflect
    // CareerData, not the map.
    for (int iLevel = 0; iLevel < 10; iLevel++) {
      for (int j = 0; j < 5; j++)
        powerupValues[iLevel][j] = CareerData.powerupValues[iLevel][j];
      powerupLevels[iLevel] = CareerData.getUpgradeLevel(iLevel); 
    }
    GameStats.playTime = 0; GameStats.time = 0; GameStats.score = 0; GameStats.hitCount = 0; GameStats.comboStreak = 0; GameStats.missCount = 0; GameStats.dropStreak = 0; GameStats.bonusCount = 0; GameStats.powerupCount = 0;
    GameStats.matchCount = 0; GameStats.maxCombo = 0; GameStats.maxDropStreak = 0;
  }

  /**
   * Returns 0 when Ball.loadAnimParams returns 0 and 1 for any other result.
   */
  public static int loadAnimParams() {
    if (Ball.loadAnimParams() == 0)
      return 0;
    return 1;
  }

  /**
   * elapsed and the achievement play time take the whole delta at once. A delta of 75 runs steps
   * of 30 and 30 and then the rest 15; a delta of 60 runs two steps and no rest.
   */
  public static void advance(int delta) {
    elapsed = delta;
    if (gameMode >= 0)
      Achievements.addPlayTime(delta);
    if (delta <= 30) { updateStep(delta); return; }
    // Larger time steps are split into chunks of at most 30.
    for (int k = 30; k <= delta; k += 30)
      updateStep(30);
    int rest = delta % 30;
    if (rest > 0)
      updateStep(rest);
  }
  
  /**
   * While paused nothing moves, and the shooter does not tick either.
   */
  private static void updateStep(int delta) {
    if (paused)
      return;
    if (decided > 0) {
      if (countdown > 0) { countdown -= delta;
        if (countdown <= 0) {
          // The current screen is cleared before the result screen is set. A lost level (phase >
          // 0) leads to LostResultScreen when gameMode < 0 and RetryScene otherwise.
          countdown = 0; Screen.setCurrent(null); 
          if (phase > 0) { 
        	  if (gameMode < 0)
                  Screen.setCurrent(new LostResultScreen());
                  else
                Screen.setCurrent(new RetryScene());
          }
          else {
            // A win unlocks achievement 0, and also achievement 1 when no miss was counted.
            Achievements.unlock(0); 
            if (GameStats.missCount == 0)
              Achievements.unlock(1); 
            if (gameMode < 0)
                Screen.setCurrent(new WinResultScreen());
            else
                Screen.setCurrent(new NextLevelScene());
          }
        }
      }
      return;
    }
    int anyReachedEnd = 0;
    int allEmpty = 1;
    // Game clocks and powerup drops run only while phase is 0.
    if (phase == 0) {
      GameStats.playTime += delta;
      if (slowTimer <= 0)
        GameStats.time += delta;
      else {
        // During a slowdown the game clock advances by delta times CareerData.slowRate, while
        // slowTimer itself counts down at the full delta.
        GameStats.time += (int) (delta * CareerData.slowRate);
        if ((slowTimer -= delta) <= 0) 
          slowTimer = 0;
      }
      // powerupInterval is in seconds and powerupTimer in the same units as delta; each time the limit is
      // passed, one random board gets a boost. An empty boards vector would divide by zero here.
      if ((powerupTimer += delta) > 1000 * powerupInterval) {
        int cnt = boards.size();
        int index = RandomTable.next() % cnt;
        ((Board)boards.elementAt(index)).addRandomBall();
        powerupTimer = 0; 
      }
    }
    // Every board is updated before the end and empty checks, so both flags reflect this step's
    // movement.
    int i; for (i = 0; i < boards.size(); i++) { ((Board)boards.elementAt(i)).update(delta);
      if (((Board)boards.elementAt(i)).getReachedEnd() > 0)
        anyReachedEnd = 1;
      if (((Board)boards.elementAt(i)).getBallCount() > 0)
        allEmpty = 0;
    }
 
    // When any board reports reachedEnd, every board is marked lost and phase becomes 1. Vibration
    // fires only on the first such step.
    if (anyReachedEnd > 0) {
      for (i = 0; i < boards.size(); i++) {
        ((Board)boards.elementAt(i)).markLost();
        if (phase == 0) { 
          BaseMidlet.vibrate(500); 
        }
        phase = 1;
      }
    }
    // An empty boards vector also counts as all empty, so such a level is decided on its first
    // step. Whether it counts as won or lost then depends only on phase.
    if (decided == 0)
      if (allEmpty > 0) {
        decided = 1;
        countdown = 2000; 
      }
    // The shooter ticks on every step; once phase is 1 its tick only clears the shots in flight.
    if (shooter != null) shooter.tick(delta);
  }

  public static void drawBoards() {
    // All ball drawing is left to GameRenderer.drawBalls.
    GameRenderer.drawBalls(); 
    for (int ib = 0; ib < boards.size(); ib++)
      if (((Board)boards.elementAt(ib)).getBallCount() > 0)
        break;
  }

  /**
   * Returns degrees clockwise from straight up, in the range 0..360, or -3000 when the vector is
   * near zero. KeyEvent.asin returns pi/2 - asin, so for (0, -1) vert is 1 and the result is 0;
   * for (1, 0) it is 90 and for (-1, 0) 270.
   */
  public static float angleDegrees(float dx, float dy) {
    if ((dx == 0.0F) && (dy == 0.0F)) return -3000.0F; 
    float len2 = dx * dx + dy * dy;
    // Vectors shorter than about 0.001 get the same -3000 result as a zero vector. For (0, 1),
    // vert is -1 and the result is 180.
    if (len2 <= 1E-006F) return -3000.0F; 
    float len = (float)Math.sqrt(len2);
    float nx = dx / len;
    float ny = dy / len;
    float vert = 0.0F * nx + -1.0F * ny;
    float angleR = (float)KeyEvent.asin(vert); 
    float deg = angleR * 57.29579F; 
    if (dx < 0.0F) deg = 360.0F - deg; 
    if (deg < 0.0F) deg += 360.0F; 
    return deg;
  }

  /**
   * Each getter reads the given type's row at the player's upgrade level, which must be 0..4 to
   * stay in range.
   */
  public static int getFreezeValue() {
    return powerupValues[0][powerupLevels[0]];
  }

  public static int getReverseValue() {
    return powerupValues[1][powerupLevels[1]];
  }

  public static int getBombValue() {
    return powerupValues[2][powerupLevels[2]];
  }

  public static int getSwapValue() {
    return powerupValues[4][powerupLevels[4]];
  }

  public static int getLaserValue() {
    return powerupValues[5][powerupLevels[5]];
  }

   static int getUniballValue() {
    return powerupValues[6][powerupLevels[6]];
  }

 

  /**
   * Checks the start points in slot order. The first one within 50 units of (x, y) on both axes
   * that is not already the shooter's position gets the shooter and its index is returned. The
   * scan stops with -1 as soon as a slot fails the > -80 test.
   */
  public static int findNearbyPoint(float x, float y) {
    float sx = shooter.centerX;
    float sy = shooter.centerY;
    for (int i = 0; i < 4; i++)
      if ((startXs[i] > -80.0F) && (startYs[0] > -80.0F)) { if ((Math.abs(startXs[i] - x) < 50.0F) && (Math.abs(startYs[i] - y) < 50.0F) && (
          (startXs[i] != sx) || (startYs[i] != sy))) {
          shooter.setPosition(startXs[i], startYs[i]);
          return i;
        }
      }
      else
        return -1;
    return -1;
  }

  public static char getPhase() {
    return phase;
  }

  /**
   * Returns 1 when no board holds a ball, including when there are no boards, and 0 otherwise.
   */
  public static char allCleared() {
    for (int ib = 0; ib < boards.size(); ib++) {
      if (((Board)boards.elementAt(ib)).getBallCount() > 0)
        return 0;
    }
    return 1;
  }

  public static Shooter getShooter() {
    return shooter;
  }

  public static void scatterBalls() {
    int cnt = boards.size();
    for (int ib = 0; ib < cnt; ib++)
      ((Board)boards.elementAt(ib)).scatter();
  }

  public static void boostBoards(int duration) {
    int cnt = boards.size();
    for (int ib = 0; ib < cnt; ib++)
      ((Board)boards.elementAt(ib)).startBoost(duration);
  }

  /**
   * The value uses the same time units as delta; updateStep counts it down and applies slowRate
   * until it reaches 0.
   */
  public static void setSlowTimer(int i) {
    slowTimer = i;
  }

  /**
   * The shooter's slot is found by matching its centre within 1 unit. It then moves to the next
   * slot if that slot has a start point, else wraps to slot 0. If the shooter is on no start
   * point, nothing happens; from slot 1 with slot 2 unused it goes to slot 0.
   */
  public static void aimNext() {
    int iLoc = -1;
    for (int i = 0; i < 4; i++) {
      if ((Math.abs(startXs[i] - shooter.centerX) < 1.0F) && 
        (Math.abs(startYs[i] - shooter.centerY) < 1.0F)) {
        iLoc = i;
        break;
      }
    }

    if (iLoc >= 0) {
      if ((iLoc + 1 < startXs.length) && (startXs[(iLoc + 1)] > -80.0F) && (startYs[(iLoc + 1)] > -80.0F))
        shooter.setPosition(startXs[(iLoc + 1)], startYs[(iLoc + 1)]);
      else
        shooter.setPosition(startXs[0], startYs[0]);
    }
  }

  public static void aimPrevious() {
    int iLoc = -1;
    for (int i = 0; i < 4; i++) {
      if ((Math.abs(startXs[i] - shooter.centerX) < 1.0F) && 
        (Math.abs(startYs[i] - shooter.centerY) < 1.0F)) {
        iLoc = i;
        break;
      }
    }
    // From slot 1..3 it steps to the slot below without checking it. From slot 0, or when no slot
    // matches, it takes the highest of slots 3, 2 and 1 that has a start point, else slot 0.
    if (iLoc > 0) {
      shooter.setPosition(startXs[(iLoc - 1)], startYs[(iLoc - 1)]);
    } else if ((startXs[3] > -80.0F) && (startYs[3] > -80.0F))
      shooter.setPosition(startXs[3], startYs[3]);
    else
      if ((startXs[2] > -80.0F) && (startYs[2] > -80.0F))
        shooter.setPosition(startXs[2], startYs[2]);
      else if ((startXs[1] > -80.0F) && (startYs[1] > -80.0F))
        shooter.setPosition(startXs[1], startYs[1]);
      else
        shooter.setPosition(startXs[0], startYs[0]);
  }
}
