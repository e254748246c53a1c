package app.scenario;

/**
 * Counters of the level being played, reset by GameController when a level starts. Times are in
 * milliseconds.
 */
public final class GameStats {
    public static int score;
    public static int remainingTime;
    public static int elapsedTime;
    public static int comboCount;
    public static int maxCombo;
    public static int currentStreak;
    public static int bonusCount;
    public static int ballsAdded;
    public static int missedShots;
    public static int shotsFired;
    public static int ballsPopped;
    public static int ballsDropped;
}
