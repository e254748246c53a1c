package bubbles;

/**
 * The type Stats.
 *
 */
public final class Stats
{
  /**
   * The target score.
   */
  public int targetScore;

  /**
   * The target time.
   */
  public int targetTime;

  /**
   * The best score.
   */
  public int bestScore = 0;

  /**
   * The best time.
   */
  public int bestTime = 3600000;

  /**
   * The stars.
   */
  public int[] stars = new int[3];

  /**
   * Instantiates a new Stats.
   */
  public Stats()
  {
    // The zeroes matter: stars[0] == 0 means the collectible was not taken.
    stars[0] = 0;
    stars[1] = 0;
    stars[2] = 0;
  }
}
