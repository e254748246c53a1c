package app.scenario;

public final class TimeLimit
{	
	public int max;
	public int current;
	public int elapsed = 0;
	/**
	 * Defaults to one hour in milliseconds: 3,600,000.
	 */
	public int limitMs = 60 * 60 * 1000;
	public int penalty = 0;
}
