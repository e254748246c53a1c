package ads.trigger;

import java.util.TimerTask;

/**
 * Once-a-second cooldown for one rule: keeps it disabled until threshold ticks, then re-enables it
 * and stops the rule's timer.
 */
public class TriggerRuleTask extends TimerTask {
	private final TriggerRule owner;
	private long threshold;
	private long ticks;
	private TriggerRule parent;

	public TriggerRuleTask(TriggerRule paramTriggerRule, long paramLong, TriggerRule paramTriggerRule1) {
		owner = paramTriggerRule;
		threshold = 0L;
		ticks = 0L;
		threshold = paramLong;
		parent = paramTriggerRule1;
	}

	private TriggerRuleTask(TriggerRule paramTriggerRule) {
		owner = paramTriggerRule;
		threshold = 0L;
		ticks = 0L;
	}

	public void run() {
		try {
			ticks += 1L;
			// With delay 30 the rule is enabled again on the thirtieth run; a delay of 0 or less
			// never re-enables it.
			if (ticks == threshold) {
				cancel();
				parent.timer.cancel();
				TriggerRule.setEnabled(parent, true);
				ticks = 0L;
			} else {
				TriggerRule.setEnabled(parent, false);
			}
		} catch (Exception localException) {
			TriggerRule.setEnabled(parent, true);
			parent.timer = null;
			ticks = 0L;
		}
	}
}
