package ads.trigger;

import java.util.TimerTask;

/**
 * Once-a-second cooldown for one rule: keeps it disabled until limit ticks, then re-enables it
 * and stops the rule's timer.
 */
public class TriggerRuleTask extends TimerTask {
	private final TriggerRule parent;
	private long limit;
	private long ticks;
	private TriggerRule rule;

	public TriggerRuleTask(TriggerRule parent, long limit, TriggerRule rule) {
		this.parent = parent;
		this.limit = 0L;
		ticks = 0L;
		this.limit = limit;
		this.rule = rule;
	}

	private TriggerRuleTask(TriggerRule parent) {
		this.parent = parent;
		limit = 0L;
		ticks = 0L;
	}

	public void run() {
		try {
			ticks += 1L;
			// With delay 30 the rule is enabled again on the thirtieth run; a delay of 0 or less
			// never re-enables it.
			if (ticks == limit) {
				cancel();
				rule.timer.cancel();
				TriggerRule.setEnabled(rule, true);
				ticks = 0L;
			} else {
				TriggerRule.setEnabled(rule, false);
			}
		} catch (Exception e) {
			TriggerRule.setEnabled(rule, true);
			rule.timer = null;
			ticks = 0L;
		}
	}
}
