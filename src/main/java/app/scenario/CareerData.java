/*
 * Holds the player's career progress in static fields and moves it between memory, a record store
 * named UserCareer, and the bundled powerup resource. resetCareer sets every field to defaults and
 * builds the 45 per-level TimeLimit entries, taking each level's target score and time from
 * GameController.readLevelStats. saveCareer and loadCareer write and read the same fields in the
 * same fixed order, so the two must change together. Level indices run 0 to 44, grouped as three
 * sets of 15, and the per-level methods expect levelStats to already hold an entry at each index,
 * as resetCareer ensures.
 */
package app.scenario;

import app.engine.Vec2;
import app.midlet.RecordStorage;
import app.midlet.ResourceLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Manages persistent career/progression data.
 *
 * <p>Provides save/load functionality to RecordStorage.</p>
 */
public final class CareerData {

    // ── Constants ──────────────────────────────────────────────────────────────────
    public static final int[] bonusStepsA = {0, 10, 20};
    public static final int[] bonusStepsB = {0, 100, 200};
    public static final int[] bonusStepsC = {0, 200, 400};

    static {
        int[] stepTable = {2, 2, 3, 3, 4, 4, 5, 6, 7};
    }

    // ── Powerup costs and values ───────────────────────────────────────────────────
    private static int[][] powerupCosts = {
            {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8},
            {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8},
            {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}
    };
    /**
     * Ten powerup rows of five steps each; loadPowerups overwrites both this table and
     * powerupCosts, reading value then cost for each entry, so these literals hold only until that
     * load runs.
     */
    private static int[][] powerupValues = {
            {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13}, {8, 10, 12, 14, 16}, {5, 7, 9, 11, 13},
            {8, 10, 12, 14, 16}, {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13},
            {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13}
    };

    // ── Stats ──────────────────────────────────────────────────────────────────────
    public static int[][] statsPrimary = {{1, 2}, {3, 4}, {5, 6}};
    /**
     * Each of the three stat tables has three rows of two counters; resetCareer zeroes them, and
     * save and load stream them row by row, interleaving the primary, secondary and tertiary pairs
     * of each row.
     */
    public static int[][] statsSecondary = {{1, 2}, {3, 4}, {5, 6}};
    public static int[][] statsTertiary = {{1, 2}, {3, 4}, {5, 6}};

    // ── Level stats ────────────────────────────────────────────────────────────────
    public static TimeLimit[] levelStats = new TimeLimit[45];

    // ── Other fields ───────────────────────────────────────────────────────────────
    private static String playerName;
    private static String playerTitle;
    private static int credits;
    private static int points;
    /**
     * Three counters, saved and loaded as three ints right after credits and points.
     */
    private static int[] powerupCounts = new int[3];
    /**
     * Ten slots that resetCareer sets to -1 rather than 0.
     */
    private static int[] achievements = new int[10];
    /**
     * Filled only by loadPowerups from ints near the end of the resource; not part of the saved
     * career.
     */
    private static int[] powerupLimits = new int[3];
    /**
     * After a reset only column 0 of each row is true.
     */
    public static boolean[][] unlocked = new boolean[3][3];

    // ── Methods ────────────────────────────────────────────────────────────────────

    /**
     * Get total stars across all levels.
     */
    public static int getTotalStars() {
        // A null entry throws NullPointerException here, so resetCareer must have filled
        // levelStats first.
        int sum = 0;
        for (int i = 0; i < 45; i++) {
            sum += levelStats[i].stars;
        }
        return sum;
    }

    /**
     * Check if the final level has been completed (1-based index 45).
     */
    public static boolean isFinalLevelDone(int level) {
        // Index 44 is the last of the 45 entries; any star count above zero there counts as done.
        if (levelStats[44].stars > 0) {
            return true;
        }
        return false;
    }

    /**
     * Check if rank requirement is met.
     * 0 -> always true
     * 1 -> totalStars >= 20
     * 2 -> totalStars >= 65
     */
    public static boolean hasRank(int rank) {
        // Rank 0 skips the star sum entirely. Example: with 30 total stars rank 1 returns true and
        // rank 2 false; ranks other than 0, 1 and 2, including negatives, return false.
        if (rank == 0) {
            return true;
        }
        int totalStars = getTotalStars();
        if (rank == 1) {
            if (totalStars >= 20) {
                return true;
            }
            return false;
        }
        if (rank == 2) {
            if (totalStars >= 65) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Reset career data to defaults.
     */
    public static void resetCareer() {
        int i;
        points = 0;
        powerupCounts[0] = powerupCounts[1] = powerupCounts[2] = 0;
        // Entries are replaced here only when the array exists; the loop further down replaces
        // them again, this time with their targets filled in.
        if (levelStats != null) {
            for (i = 0; i < 45; i++) {
                levelStats[i] = new TimeLimit();
            }
        }
        for (i = 0; i < 10; i++) {
            achievements[i] = -1;
        }
        for (i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                statsPrimary[i][j] = 0;
            }
            for (int j = 0; j < 2; j++) {
                statsSecondary[i][j] = 0;
            }
            for (int j = 0; j < 2; j++) {
                statsTertiary[i][j] = 0;
            }
        }
        credits = 0;
        playerName = "";
        playerTitle = "";

        // Ensures the array exists so the following loop can always fill it.
        if (levelStats == null) {
            levelStats = new TimeLimit[45];
        }

        Vec2 stats = new Vec2();
        for (int idx = 0; idx < 45; idx++) {
            levelStats[idx] = new TimeLimit();
            // Index idx maps to set idx / 15 + 1 and level idx % 15 + 1, both 1-based: idx 0 is
            // set 1 level 1, idx 16 is set 2 level 2, idx 44 is set 3 level 15. The Vec2 is reused
            // as an out-parameter, x carrying the time and y the score.
            GameController.readLevelStats(idx / 15 + 1, (idx % 15) + 1, stats);
            levelStats[idx].targetScore = (int) stats.y;
            levelStats[idx].targetTime = (int) stats.x;
            System.out.println("LEVEL " + idx + ": Score=" + (int) stats.y + "  Time=" + (int) stats.x);
        }

        // Leaves only the first entry of each row unlocked.
        for (i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    unlocked[i][j] = true;
                } else {
                    unlocked[i][j] = false;
                }
            }
        }
    }

    /**
     * Record shortest time for a level.
     */
    public static void recordTime(int level, int time) {
        // Out-of-range levels are ignored. A time replaces bestTime only when strictly smaller, so
        // a tie keeps the earlier record; the first record depends on the bestTime a new TimeLimit
        // starts with.
        if (level >= 0 && level < 45) {
            if (time < levelStats[level].bestTime) {
                levelStats[level].bestTime = time;
            }
        }
    }

    /**
     * Record highest score for a level.
     */
    public static void recordScore(int level, int score) {
        // Only a strictly greater score within 0..44 replaces bestScore; equal scores keep the
        // stored value.
        if (level >= 0 && level < 45) {
            if (score > levelStats[level].bestScore) {
                levelStats[level].bestScore = score;
            }
        }
    }

    /**
     * Load career data from storage (or reset on read error).
     */
    public static void loadCareer() {
        // When the record store cannot be opened, nothing is read and every field keeps its
        // current value.
        RecordStorage storage = RecordStorage.openForRead("UserCareer");
        if (storage == null) {
            return;
        }
        try {
            DataInputStream input = storage.getInput();
            // An absent or empty stream leaves every field unchanged but still closes the store.
            if (input != null && input.available() > 0) {
                int i;
                // Read order must match saveCareer exactly: credits, points, 3 powerup counts, 10
                // achievements, 45 triples of best score, best time and stars, the stat tables
                // interleaved per row, two UTF strings, then 9 unlock flags.
                credits = input.readInt();
                points = input.readInt();
                for (i = 0; i < 3; i++) {
                    powerupCounts[i] = input.readInt();
                }
                for (i = 0; i < 10; i++) {
                    achievements[i] = input.readInt();
                }
                for (i = 0; i < 45; i++) {
                    // Writes into existing TimeLimit objects, so every entry must already exist; a
                    // null entry throws and leads to the reset below.
                    levelStats[i].bestScore = input.readInt();
                    levelStats[i].bestTime = input.readInt();
                    levelStats[i].stars = input.readInt();
                }
                for (i = 0; i < 3; i++) {
                    for (int j = 0; j < 2; j++) {
                        statsPrimary[i][j] = input.readInt();
                    }
                    for (int j = 0; j < 2; j++) {
                        statsSecondary[i][j] = input.readInt();
                    }
                    for (int j = 0; j < 2; j++) {
                        statsTertiary[i][j] = input.readInt();
                    }
                }
                playerName = input.readUTF();
                playerTitle = input.readUTF();
                for (i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        unlocked[i][j] = input.readBoolean();
                    }
                }
            }
            storage.close();
        } catch (Exception ioEx) {
            // Any failure, such as a truncated record, resets every saved field, so a partly read
            // record is never left half applied.
            resetCareer();
        }
    }

    /**
     * Save career data to storage.
     */
    public static void saveCareer() {
        // Skips saving until levelStats has been filled, since the loop below reads every entry.
        if (levelStats != null && levelStats[0] != null) {
            RecordStorage storage = RecordStorage.openForWrite("UserCareer");
            if (storage == null) {
                return;
            }
            try {
                DataOutputStream output = storage.getOutput();
                // This write order is the record format loadCareer reads back; a change here needs
                // the same change there.
                output.writeInt(credits);
                output.writeInt(points);
                for (int i = 0; i < 3; i++) {
                    output.writeInt(powerupCounts[i]);
                }
                for (int i = 0; i < 10; i++) {
                    output.writeInt(achievements[i]);
                }
                for (int i = 0; i < 45; i++) {
                    output.writeInt(levelStats[i].bestScore);
                    output.writeInt(levelStats[i].bestTime);
                    output.writeInt(levelStats[i].stars);
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 2; j++) {
                        output.writeInt(statsPrimary[i][j]);
                    }
                    for (int j = 0; j < 2; j++) {
                        output.writeInt(statsSecondary[i][j]);
                    }
                    for (int j = 0; j < 2; j++) {
                        output.writeInt(statsTertiary[i][j]);
                    }
                }
                // writeUTF throws on a null string, so playerName and playerTitle must have been
                // set, as resetCareer does.
                output.writeUTF(playerName);
                output.writeUTF(playerTitle);
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        output.writeBoolean(unlocked[i][j]);
                    }
                }
                storage.close();
            } catch (IOException ioEx) {
                // An IOException ends the save without reporting it to the caller.
                return;
            }
        }
    }

    /**
     * Add points to total.
     */
    public static void addPoints(int amount) {
        // Negative amounts subtract; the total is a plain int with no bound.
        points += amount;
    }

    /**
     * Set total credits.
     */
    public static void setCredits(int value) {
        credits = value;
    }

    /**
     * Get total credits.
     */
    public static int getCredits() {
        return credits;
    }

    /**
     * Load powerup data from /Powerups.aaa resource.
     */
    public static void loadPowerups() {
        DataInputStream input = null;
        try {
            // A missing resource returns quietly and leaves the built-in tables as they are.
            InputStream stream = ResourceLoader.openResource("/Powerups.aaa");
            if (stream == null) {
                return;
            }
            input = new DataInputStream(stream);
            // Reads 10 x 5 pairs, value first then cost, so the resource must interleave them in
            // that order.
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 5; j++) {
                    powerupValues[i][j] = input.readInt();
                    powerupCosts[i][j] = input.readInt();
                }
            }
            // After the tables only the first, second and fifth ints are kept, as powerupLimits 0,
            // 1 and 2; the other ints and both floats are read only to step past them.
            powerupLimits[0] = input.readInt();
            powerupLimits[1] = input.readInt();
            input.readInt();
            input.readFloat();
            powerupLimits[2] = input.readInt();
            input.readInt();
            input.readFloat();
            input.readInt();
            input.readInt();
            input.readInt();
            input.readInt();
        } catch (Exception ex) {
            // A read error stops partway, so the tables may hold a mix of loaded and built-in
            // entries; the error is printed, not thrown.
            System.out.println("Error reading GlobalParams.sts");
            ex.printStackTrace();
        }
    }
}
