package bubbles;

/**
 * Statistics of the level in play, shared as statics. LevelManager.startLevel zeroes them all.
 */
public final class GameStats
{
  public static int score;
  /** Level clock in ms, slowed while the slow-timer item runs; the HUD clock and the time star. */
  public static int time;
  /** Real time in ms since the level started. */
  public static int playTime;
  public static int comboStreak;
  public static int dropStreak;
  public static int matchCount;
  public static int maxCombo;
  public static int maxDropStreak;
  public static int missCount;
  public static int hitCount;
  public static int bonusCount;
  public static int powerupCount;
}
