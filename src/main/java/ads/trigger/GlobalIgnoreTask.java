package ads.trigger;

import java.util.TimerTask;

/**
 * Once-a-second task that keeps TriggerManager.globalIgnore true until threshold ticks have
 * passed, then clears it.
 */
public class GlobalIgnoreTask extends TimerTask {
	private final TriggerManager owner;
	private long threshold;
	private long ticks;
	private TriggerManager parent;

	public GlobalIgnoreTask(TriggerManager paramTriggerManager, long paramLong, TriggerManager paramTriggerManager1) {
		owner = paramTriggerManager;
		threshold = 0L;
		ticks = 0L;
		threshold = paramLong;
		parent = paramTriggerManager1;
	}

	private GlobalIgnoreTask(TriggerManager paramTriggerManager) {
		owner = paramTriggerManager;
		threshold = 0L;
		ticks = 0L;
	}

	/**
	 * With a one-second period, threshold 15 clears the flag on the fifteenth run; threshold 0 or
	 * less never matches, so the flag stays set.
	 */
	public void run() {
		ticks += 1L;
		try {
			if (ticks == threshold) {
				cancel();
				parent.checkTimer.cancel();
				TriggerManager.globalIgnore = false;
				ticks = 0L;
			} else {
				TriggerManager.globalIgnore = true;
			}
		} catch (Exception localException) {
			TriggerManager.globalIgnore = true;
			ticks = 0L;
		}
	}
}
