/*
 * Tracks 26 badge flags and a few progress counters in static state. Badges unlock when a counter
 * or the career stats in CareerData reach fixed thresholds, and everything is persisted to the
 * "Achievements" record store. load must run before save will write anything, and both use the
 * same field order. unlock is the only place a flag becomes true, and it shows a popup only the
 * first time a badge is set. The combo and drop-streak counters and maxima change only while
 * LevelManager.gameMode is negative.
 */
package bubbles;

import app.midlet2.RecordStorage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The type Achievements.
 *
 */
public final class Achievements
{
  /**
   * Indexed by badge ID from 0 to 25; the loops in reset, load and save each cover exactly these
   * 26 entries.
   */
  private static boolean[] achieved = new boolean[26];

  private static int playTime;

  private static int comboMatches;

  private static int dropStreakMatches;

  private static int maxCombo;

  private static int maxDropStreak;

  /**
   * Set by every path through load, including a failed read; save writes nothing while this is
   * false.
   */
  private static boolean loaded = false;

  /**
   * Reset.
   */
  public static void reset()
  {
    for (int i = 0; i < 26; i++)
      achieved[i] = false;
    playTime = 0;
    comboMatches = 0;
    dropStreakMatches = 0;
    maxCombo = 0;
    maxDropStreak = 0;
  }

  /**
   * Unlock.
   *
   * @param badgeID the badge id
   */
  public static void unlock(int badgeID)
  {
    // The guard makes a repeat unlock of a badge that is already set do nothing, so its popup
    // appears once.
    if (!achieved[badgeID])
    {
      achieved[badgeID] = true;
      AchievementPopup.show(badgeID);
    }
  }

  /**
   * Is unlocked boolean.
   *
   * @param badgeID the badge id
   * @return the boolean
   */
  public static boolean isUnlocked(int badgeID)
  {
    return achieved[badgeID];
  }

  /**
   * Load.
   */
  public static void load()
  {
    RecordStorage recordStore = RecordStorage.openForRead("Achievements");
    if (recordStore == null)
    {
      System.out.println("No Achievements store!!!!!!!!!!!!!!!!!!!!!!!");
      loaded = true;
      return;
    }
    try
    {
      DataInputStream dataInput = recordStore.getDataInput();
      // An empty record leaves every field at its current value.
      if (dataInput != null && dataInput.available() > 0)
      {
        for (int i = 0; i < 26; i++)
          achieved[i] = dataInput.readBoolean();
        playTime = dataInput.readInt();
        comboMatches = dataInput.readInt();
        dropStreakMatches = dataInput.readInt();
        maxCombo = dataInput.readInt();
        maxDropStreak = dataInput.readInt();
      }
      recordStore.close();
      loaded = true;
    }
    catch (Exception e)
    {
      // Any read error, such as a record shorter than 26 booleans plus five ints, resets all
      // fields and so discards the values already read.
      reset();
      loaded = true;
    }
  }

  /**
   * Save.
   */
  public static void save()
  {
    if (!loaded)
    {
      System.out.println("No Achievements loaded!!!!!!!!!!!!!!!!!!!!!!!");
      return;
    }
    RecordStorage recordStore = RecordStorage.openForWrite("Achievements");
    if (recordStore == null)
      return;
    try
    {
      DataOutputStream dataOutput = recordStore.getDataOutput();
      // Written in the order load reads them: 26 booleans, then playTime, comboMatches,
      // dropStreakMatches, maxCombo and maxDropStreak.
      for (int i = 0; i < 26; i++)
      {
        dataOutput.writeBoolean(achieved[i]);
      }
      dataOutput.writeInt(playTime);
      dataOutput.writeInt(comboMatches);
      dataOutput.writeInt(dropStreakMatches);
      dataOutput.writeInt(maxCombo);
      dataOutput.writeInt(maxDropStreak);
      recordStore.close();
    }
    catch (IOException ex)
    {
    }
  }

  /**
   * Count combo match.
   */
  public static void countComboMatch()
  {
    // Matches count only when gameMode is negative. The checks use ==, so a count that
    // jumps past a threshold never unlocks it.
    if (LevelManager.gameMode >= 0)
      return;
    comboMatches++;
    if (comboMatches == 100)
      unlock(5);
    else if (comboMatches == 200)
      unlock(6);
    else if (comboMatches == 500)
      unlock(7);
    else if (comboMatches == 1000)
      unlock(8);
  }

  /**
   * Count drop streak match.
   */
  public static void countDropStreakMatch()
  {
    if (LevelManager.gameMode >= 0)
      return;
    dropStreakMatches++;
    if (dropStreakMatches == 100)
      unlock(12);
    else if (dropStreakMatches == 200)
      unlock(13);
    else if (dropStreakMatches == 500)
      unlock(14);
  }

  /**
   * Add play time.
   *
   * @param deltaMs the delta ms
   */
  public static void addPlayTime(int deltaMs)
  {
    // Thresholds are in milliseconds: 3600000 is one hour, 18000000 five hours and 86400000 one
    // day. At most one badge unlocks per call, the highest reached, and once badge 20 is set badge
    // 19 is no longer tested. For example, one call taking playTime from 0 to 18000000 unlocks
    // only 20.
    playTime += deltaMs;
    if (!achieved[21])
    {
      if (playTime >= 86400000)
      {
        unlock(21);
        return;
      }
      if (!achieved[20])
      {
        if (playTime >= 18000000)
        {
          unlock(20);
          return;
        }
        if (!achieved[19] && playTime >= 3600000)
          unlock(19);
      }
    }
  }

  /**
   * Check all stages cleared.
   */
  public static void checkAllStagesCleared()
  {
    // Unlocks 24 once every one of the first 45 levels has bestScore at or above targetScore.
    if (achieved[24])
      return;
    for (int i = 0; i < 45; i++)
    {
      if (CareerData.levels[i].bestScore < CareerData.levels[i].targetScore)
        return;
    }
    unlock(24);
  }

  /**
   * Check all targets hit.
   */
  public static void checkAllTargetsHit()
  {
    if (achieved[25])
      return;
    for (int i = 0; i < 45; i++)
    {
      // Needs bestTime strictly below targetTime on all 45 levels.
      if (CareerData.levels[i].bestTime >= CareerData.levels[i].targetTime)
        return;
    }
    unlock(25);
  }

  /**
   * Check collect 15.
   */
  public static void checkCollect15()
  {
    if (achieved[15])
      return;
    for (int i = 0; i < 15; i++)
    {
      // A nonzero stars[0] marks the level's collectible as taken; here each of the first 15
      // levels must have it.
      if (CareerData.levels[i].stars[0] == 0)
        return;
    }
    unlock(15);
  }

  /**
   * Check collect 30.
   */
  public static void checkCollect30()
  {
    if (achieved[16])
      return;
    for (int i = 0; i < 30; i++)
    {
      if (CareerData.levels[i].stars[0] == 0)
        return;
    }
    unlock(16);
  }

  /**
   * Check collect 45.
   */
  public static void checkCollect45()
  {
    if (achieved[17])
      return;
    for (int i = 0; i < 45; i++)
    {
      if (CareerData.levels[i].stars[0] == 0)
        return;
    }
    unlock(17);
  }

  /**
   * Check all bosses defeated.
   */
  public static void checkAllBossesDefeated()
  {
    if (achieved[18])
      return;
    for (int i = 0; i < 45; i++)
    {
      // Tests the same condition as checkCollect45, stars[0] on all 45 levels, but sets badge 18.
      if (CareerData.levels[i].stars[0] == 0)
        return;
    }
    unlock(18);
  }

  /**
   * Record max combo.
   *
   * @param combo the combo
   */
  public static void recordMaxCombo(int combo)
  {
    // Only ever raises the stored maximum; a lower value leaves it unchanged.
    if (LevelManager.gameMode >= 0)
      return;
    if (maxCombo < combo)
      maxCombo = combo;
  }

  /**
   * Record max drop streak.
   *
   * @param streak the streak
   */
  public static void recordMaxDropStreak(int streak)
  {
    if (LevelManager.gameMode >= 0)
      return;
    if (maxDropStreak < streak)
      maxDropStreak = streak;
  }
}
