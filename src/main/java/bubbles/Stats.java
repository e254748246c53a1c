package bubbles;

/**
 * The type Stats.
 *
 */
public final class Stats
{
  /**
   * The Current.
   */
  public int current;

  /**
   * The Best.
   */
  public int best;

  /**
   * The Elapsed.
   */
  public int elapsed = 0;

  /**
   * The Limit.
   */
  public int limit = 3600000;

  /**
   * The Counts.
   */
  public int[] counts = new int[3];

  /**
   * Instantiates a new Stats.
   */
  public Stats()
  {
    // The zeroes matter: counts[0] == 0 means the collectible was not taken.
    counts[0] = 0;
    counts[1] = 0;
    counts[2] = 0;
  }
}
