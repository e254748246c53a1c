/*
 * Parses one "pattern:seconds" rule and decides whether a reported name matches it. After a match,
 * start disables the rule and gives it to a TriggerRuleTask, which re-enables it through
 * setEnabled once delay one-second ticks have passed; stop ends the cooldown at once.
 */
package ads.trigger;

import java.util.Timer;
import java.util.TimerTask;

public class TriggerRule {
	private final TriggerManager owner;
	private boolean enabled;
	private boolean wildcard;
	public String pattern;
	public long delay;
	private long lastSeen;
	public Timer timer;
	public TimerTask task;

	// A rule reads "pattern:seconds"; '*' makes it a substring match, '?' matches any single character.
	// A rule that does not parse gets a pattern no name matches, so it is skipped.
	public TriggerRule(TriggerManager owner, String ruleText) {
		this.owner = owner;
		enabled = true;
		wildcard = false;
		try {
			ruleText = TriggerManager.removeChar(ruleText, ' ');
			ruleText = ruleText.trim();
			// "/menu*:30" gives pattern "/menu" with wildcard set and delay 30; every '*' is
			// removed, so "a*b" becomes a substring search for "ab".
			pattern = ruleText.substring(0, ruleText.indexOf(":"));
			delay = Long.parseLong(ruleText.substring(ruleText.indexOf(":") + 1, ruleText.length()));
			if (pattern.indexOf("*") == -1) {
				wildcard = false;
			} else {
				pattern = TriggerManager.removeChar(pattern, '*');
				wildcard = true;
			}
		} catch (Exception e) {
			pattern = "NOSTRINGATALL";
			delay = 100L;
		}
	}

	public void start() {
		try {
			// A rule that is already cooling down is not restarted, so its timer is not replaced.
			if (enabled) {
				timer = new Timer();
				task = new TriggerRuleTask(this, delay, this);
				timer.schedule(task, 1L, 1000L);
				enabled = false;
			}
		} catch (Exception e) {
			enabled = true;
		}
	}

	public void stop() {
		try {
			timer.cancel();
			task.cancel();
		} catch (Exception e) {
		}
		timer = null;
		task = null;
		enabled = true;
	}

	/**
	 * Prefix match in which '?' fits any character: pattern "/lv?" matches "/lv1" and "/lv12" but
	 * not "/lv".
	 */
	private boolean matchesWildcard(String name) {
		int i = 0;
		while (i < pattern.length()) {
			if ((i >= name.length()) || ((pattern.charAt(i) != '?') && (pattern.charAt(i) != name.charAt(i)))) {
				break;
			}
			i++;
		}
		if (i == pattern.length()) {
			return true;
		}
		return false;
	}

	/**
	 * Disabled rules never match. A pattern with a '?' anywhere is compared by matchesWildcard.
	 */
	public boolean matches(String name) {
		if (!enabled) {
			return false;
		}
		// '?' is checked before the '*' substring mode, so it takes precedence.
		if (pattern.indexOf("?") >= 0) {
			return matchesWildcard(name);
		}
		if (wildcard) {
			if (name.indexOf(pattern) >= 0) {
				return true;
			}
			return false;
		}
		if (name.equals(pattern)) {
			return true;
		}
		// triggerCheck always adds a leading slash, so pattern "menu" matches through this second
		// test.
		if (name.equals("/" + pattern)) {
			return true;
		}
		return false;
	}

	static boolean setEnabled(TriggerRule rule, boolean enabled) {
		rule.enabled = enabled;
		return enabled;
	}
}
