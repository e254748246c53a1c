/*
 * Keeps the player's career in static fields: gems, experience, unlocked stage, a three-slot
 * inventory, an upgrade level per powerup, best score, best time and stars for 45 levels, and
 * survival-map unlocks. resetCareer builds a fresh career and reads each level's targets from
 * LevelManager through a Rotator. load and save then stream every field in one fixed order through
 * the "UserCareer" record. load writes into existing Stats objects, so levels must already be
 * filled; if an entry is null, the exception reaches the catch, which calls resetCareer.
 * loadPowerups separately replaces the powerup value and cost tables, bonus prices and scoring
 * constants from a bundled resource.
 */
package bubbles;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.midlet2.RecordStorage;
import app.midlet2.ResourceLoader;
import app.model.Rotator;

/**
 * Static store of the player's career: currency, inventory, powerup upgrade levels, stats for 45
 * levels and survival map unlocks. All of it is persisted to the "UserCareer" record.
 */
public final class CareerData {

    public static final int[] stepSizes = {2, 2, 3, 3, 4, 4, 5, 6, 7};
    
    /**
     * Indexed [powerup][level]; the entry at level n+1 is the price of going from level n to n+1,
     * so getNextUpgradeCost never charges column 0. loadPowerups overwrites these defaults.
     */
    private static int[][] powerupCosts = {
        {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8},
        {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}, {0, 2, 3, 5, 8}
    };
    
    /**
     * Indexed [powerup][level]; the value in effect at each upgrade level 0..4. loadPowerups
     * overwrites these defaults.
     */
    public static int[][] powerupValues = {
        {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13}, {8, 10, 12, 14, 16}, {5, 7, 9, 11, 13},
        {8, 10, 12, 14, 16}, {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13},
        {5, 7, 9, 11, 13}, {5, 7, 9, 11, 13}
    };
    
    /**
     * Three bundles of 15 levels; index i is bundle i/15+1, level i%15+1.
     */
    public static Stats[] levels = new Stats[45];
    
    private static String playerName;
    private static String playerCode;
    
    private static int unlockedStage;
    private static int experience;
    private static int gems;
    
    private static int[] inventory = new int[3];
    // -1 marks a locked powerup, 0..4 its upgrade level
    private static int[] upgradeLevels = new int[10];
    
    /**
     * Filled by loadPowerups: slots 0 and 1 are read before the boost parameters, slot 2 before
     * the slow parameters.
     */
    public static int[] bonusPrices = new int[3];
    
    public static int boostTime;
    public static float boostScale;
    public static int slowTime;
    public static float slowRate;
    
    /**
     * Defaults, kept until loadPowerups reads replacements.
     */
    public static int ballPoints = 10;
    public static int comboPoints = 30;
    public static int streakPoints = 20;
    public static int missPenalty = -50;
    
    public static boolean[] survivalUnlocked = new boolean[9];

    /**
     * Sets gems, experience and items to zero, locks every powerup (-1), empties name and code,
     * sets the stage to 0, locks all survival maps, and gives all 45 levels new Stats whose
     * targets come from level data.
     */
    public static void resetCareer() {
        gems = experience = 0;
        inventory[2] = inventory[1] = inventory[0] = 0;
        for (int i = 0; i < 10; i++) {
            upgradeLevels[i] = -1;
        }
        playerName = playerCode = "";
        unlockedStage = 0;
        
        if (levels == null) {
            levels = new Stats[45];
        }
        
        // One Rotator is reused for every level; after each loadLevelStats call its offsetY is
        // read as the target score and its offsetX as the target time.
        Rotator rotator = new Rotator();
        for (int i = 0; i < 45; i++) {
            levels[i] = new Stats();
            // Example: i = 20 gives bundle 2, level 6.
            int bundle = (i / 15) + 1;
            int level = (i % 15) + 1;
            LevelManager.loadLevelStats(bundle, level, rotator);
            levels[i].targetScore = (int) rotator.offsetY;
            levels[i].targetTime = (int) rotator.offsetX;
            System.out.println("LEVEL " + i + ": Score=" + (int) rotator.offsetY + "  Time=" + (int) rotator.offsetX);
        }
        
        for (int i = 0; i < 9; i++) {
            survivalUnlocked[i] = false;
        }
    }

    /**
     * An index outside 0..44 returns 0 instead of throwing; the other per-level accessors use the
     * same guard.
     */
    public static int getBestTime(int index) {
        return (index >= 0 && index < 45) ? levels[index].bestTime : 0;
    }

    public static void setBestTime(int index, int time) {
        // A lower time is better, so only a strictly smaller time replaces the record.
        if (index >= 0 && index < 45 && time < levels[index].bestTime) {
            levels[index].bestTime = time;
        }
    }

    public static int getTargetTime(int index) {
        return (index >= 0 && index < 45) ? levels[index].targetTime : 0;
    }

    public static int getBestScore(int index) {
        return (index >= 0 && index < 45) ? levels[index].bestScore : 0;
    }

    public static void setBestScore(int index, int score) {
        // Only a strictly greater score replaces the record.
        if (index >= 0 && index < 45 && score > levels[index].bestScore) {
            levels[index].bestScore = score;
        }
    }

    public static int getTargetScore(int index) {
        return (index >= 0 && index < 45) ? levels[index].targetScore : 0;
    }

    public static int getStar(int level, int star) {
        return (level >= 0 && level < 45) ? levels[level].stars[star] : 0;
    }

    /**
     * Stores 1 the first time a star is earned; a star already earned is left as it is.
     */
    public static void earnStar(int level, int star, int amount) {
        if (level >= 0 && level < 45 && levels[level].stars[star] == 0) {
            levels[level].stars[star] = 1;
        }
    }

    /**
     * A locked powerup costs 0 here, and at level 4 or above 1000000 is returned. Example: at
     * level 2 with the default table this reads powerupCosts[p][3] = 5.
     */
    public static int getNextUpgradeCost(int powerup) {
        if (upgradeLevels[powerup] >= 4) return 1000000;
        if (upgradeLevels[powerup] < 0) return 0;
        return powerupCosts[powerup][upgradeLevels[powerup] + 1];
    }

    /**
     * -1 while locked, otherwise the value at the current level; e.g. powerup 2 at level 0 gives 8
     * with the defaults.
     */
    public static int getCurrentValue(int powerup) {
        if (upgradeLevels[powerup] > 4) return 1000000;
        if (upgradeLevels[powerup] < 0) return -1;
        return powerupValues[powerup][upgradeLevels[powerup]];
    }

    /**
     * Same lookup one level higher; returns 1000000 once level 4 is reached and -1 while locked.
     */
    public static int getNextValue(int powerup) {
        if (upgradeLevels[powerup] >= 4) return 1000000;
        if (upgradeLevels[powerup] < 0) return -1;
        return powerupValues[powerup][upgradeLevels[powerup] + 1];
    }

    /**
     * Only a locked powerup moves to level 0; existing upgrades are kept.
     */
    public static void unlockPowerup(int powerup) {
        if (upgradeLevels[powerup] < 0) {
            upgradeLevels[powerup] = 0;
        }
    }

    /**
     * Sets every powerup to level 0, which unlocks all of them and drops their upgrades.
     */
    public static void resetPowerups() {
        for (int i = 0; i < upgradeLevels.length; i++) {
            upgradeLevels[i] = 0;
        }
    }

    public static boolean isPowerupUnlocked(int powerup) {
        return upgradeLevels[powerup] >= 0;
    }

    public static void unlockAllSurvivalMaps() {
        for (int i = 0; i < 9; i++) {
            survivalUnlocked[i] = true;
        }
    }

    /**
     * A missing record or an empty stream leaves the in-memory career unchanged. Any read failure,
     * such as a truncated record, resets the whole career. The read order must match save field by
     * field.
     */
    public static void load() {
        RecordStorage storage = RecordStorage.openForRead("UserCareer");
        if (storage == null) return;
        
        try {
            DataInputStream in = storage.getDataInput();
            if (in != null && in.available() > 0) {
                unlockedStage = in.readInt();
                experience = in.readInt();
                gems = in.readInt();
                
                for (int i = 0; i < 3; i++) inventory[i] = in.readInt();
                for (int i = 0; i < 10; i++) upgradeLevels[i] = in.readInt();
                
                for (int i = 0; i < 45; i++) {
                    levels[i].bestScore = in.readInt();
                    levels[i].bestTime = in.readInt();
                    levels[i].stars[0] = in.readInt();
                    levels[i].stars[1] = in.readInt();
                    levels[i].stars[2] = in.readInt();
                }
                
                playerName = in.readUTF();
                playerCode = in.readUTF();
                
                for (int i = 0; i < 9; i++) survivalUnlocked[i] = in.readBoolean();
            }
            storage.close();
        } catch (Exception e) {
            resetCareer();
        }
    }

    /**
     * Until resetCareer has filled levels, nothing is written, so an empty state cannot replace a
     * stored record.
     */
    public static void save() {
        if (levels == null || levels[0] == null) return;
        
        RecordStorage storage = RecordStorage.openForWrite("UserCareer");
        if (storage == null) return;
        
        // Written in exactly the order load reads; a new field must be added at the same position
        // in both.
        try {
            DataOutputStream out = storage.getDataOutput();
            out.writeInt(unlockedStage);
            out.writeInt(experience);
            out.writeInt(gems);
            
            for (int i = 0; i < 3; i++) out.writeInt(inventory[i]);
            for (int i = 0; i < 10; i++) out.writeInt(upgradeLevels[i]);
            
            for (int i = 0; i < 45; i++) {
                out.writeInt(levels[i].bestScore);
                out.writeInt(levels[i].bestTime);
                out.writeInt(levels[i].stars[0]);
                out.writeInt(levels[i].stars[1]);
                out.writeInt(levels[i].stars[2]);
            }
            
            out.writeUTF(playerName);
            out.writeUTF(playerCode);
            
            for (int i = 0; i < 9; i++) out.writeBoolean(survivalUnlocked[i]);
            // The storage is closed only when every write succeeds; IOExceptions are caught and
            // ignored.
            storage.close();
        } catch (IOException e) {}
    }

    public static void addExperience(int xp) {
        experience += xp;
    }

    public static int getGems() {
        return gems;
    }

    public static void addGems(int amount) {
        gems += amount;
    }

    /**
     * Never goes negative: spending 5 with 3 gems, or 3 with 3, leaves 0.
     */
    public static void spendGems(int amount) {
        if (gems > amount) {
            gems -= amount;
        } else {
            gems = 0;
        }
    }

    public static void setUnlockedStage(int stage) {
        unlockedStage = stage;
    }

    public static int getUnlockedStage() {
        return unlockedStage;
    }

    public static int getInventory(int index) {
        return inventory[index];
    }

    public static void addInventory(int index, int amount) {
        inventory[index] += amount;
    }

    /**
     * A slot at 0 stays at 0.
     */
    public static void useInventory(int index) {
        if (inventory[index] > 0) {
            inventory[index]--;
        }
    }

    public static int getUpgradeLevel(int powerup) {
        return upgradeLevels[powerup];
    }

    /**
     * Capped at level 4. The powerup's lock state and cost are not checked and no gems are spent,
     * so a locked powerup at -1 moves to 0.
     */
    public static void upgradePowerup(int powerup) {
        if (upgradeLevels[powerup] < 4) {
            upgradeLevels[powerup]++;
        }
    }

    /**
     * Reads ten powerups by five levels of value/cost int pairs, then bonus prices, boost and slow
     * parameters and scoring points. A missing resource keeps every default. A failure partway
     * keeps the fields read so far and the old values for the rest.
     */
    public static void loadPowerups() {
        DataInputStream in = null;
        try {
            InputStream stream = ResourceLoader.getResource("/Powerups.aaa");
            if (stream == null) return;
            
            in = new DataInputStream(stream);
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 5; j++) {
                    // Each pair is the value, then the cost, for the same powerup and level.
                    powerupValues[i][j] = in.readInt();
                    powerupCosts[i][j] = in.readInt();
                }
            }
            
            bonusPrices[0] = in.readInt();
            bonusPrices[1] = in.readInt();
            boostTime = in.readInt();
            boostScale = in.readFloat();
            bonusPrices[2] = in.readInt();
            slowTime = in.readInt();
            slowRate = in.readFloat();
            ballPoints = in.readInt();
            comboPoints = in.readInt();
            streakPoints = in.readInt();
            missPenalty = in.readInt();
        } catch (Exception e) {
            System.out.println("Error reading GlobalParams.sts");
            e.printStackTrace();
        }
    }

    public static void unlockAllStages() {
        unlockedStage = 100;
    }
}
