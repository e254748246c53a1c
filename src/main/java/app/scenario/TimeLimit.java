/*
 * Per-level targets and best results; bestTime starts at 3600000, one hour in milliseconds.
 */
package app.scenario;

public final class TimeLimit
{	
	public int targetTime;
	public int targetScore;
	public int bestScore = 0;
	public int bestTime = 60 * 60 * 1000;
	public int stars = 0;
}
