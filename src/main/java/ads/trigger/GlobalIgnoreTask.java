package ads.trigger;

import java.util.TimerTask;

/**
 * Once-a-second task that keeps TriggerManager.globalIgnore true until limit ticks have
 * passed, then clears it.
 */
public class GlobalIgnoreTask extends TimerTask {
	private final TriggerManager parent;
	private long limit;
	private long ticks;
	private TriggerManager trigger;

	public GlobalIgnoreTask(TriggerManager parent, long limit, TriggerManager trigger) {
		this.parent = parent;
		this.limit = 0L;
		ticks = 0L;
		this.limit = limit;
		this.trigger = trigger;
	}

	private GlobalIgnoreTask(TriggerManager parent) {
		this.parent = parent;
		limit = 0L;
		ticks = 0L;
	}

	/**
	 * With a one-second period, limit 15 clears the flag on the fifteenth run; limit 0 or
	 * less never matches, so the flag stays set.
	 */
	public void run() {
		ticks += 1L;
		try {
			if (ticks == limit) {
				cancel();
				trigger.checkTimer.cancel();
				TriggerManager.globalIgnore = false;
				ticks = 0L;
			} else {
				TriggerManager.globalIgnore = true;
			}
		} catch (Exception e) {
			TriggerManager.globalIgnore = true;
			ticks = 0L;
		}
	}
}
