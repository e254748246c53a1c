package ads.trigger;

import app.midlet2.VservManager;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

/**
 * One trigger rule parsed from the FAST-Trigger property; after a match it stays disabled for
 * delay seconds.
 */
public class TriggerRule {
	private final TriggerManager owner;
	private boolean enabled;
	private boolean wildcard;
	public String pattern;
	public long delay;
	private long lastSeen;
	public Timer timer;
	public TimerTask task;

	static Hashtable configHashTable;

	static MIDlet vservMidlet;

	static boolean isEndInstanceRunning;

	// A rule reads "pattern:seconds"; '*' makes it a substring match, '?' matches any single character.
	public TriggerRule(TriggerManager paramTriggerManager, String paramString) {
		owner = paramTriggerManager;
		enabled = true;
		wildcard = false;
		String str = paramString;
		try {
			paramString = TriggerManager.removeChar(paramString, ' ');
			paramString = paramString.trim();
			pattern = paramString.substring(0, paramString.indexOf(":"));
			delay = Long.parseLong(paramString.substring(paramString.indexOf(":") + 1, paramString.length()));
			if (pattern.indexOf("*") == -1) {
				wildcard = false;
			} else {
				pattern = TriggerManager.removeChar(pattern, '*');
				wildcard = true;
			}
		} catch (Exception localException1) {
			pattern = "NOSTRINGATALL";
			delay = 100L;
			vservMidlet = TriggerManager.midlet;
			if (isEndInstanceRunning) {
				return;
			}
			isEndInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "ed201c70");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");
			new VservManager(vservMidlet, configHashTable).showAtEnd();
		}
	}

	/**
	 * Starts the cooldown only while enabled, so repeated matches do not stack timers; the rule is
	 * disabled until the task re-enables it.
	 */
	public void start() {
		try {
			if (enabled) {
				timer = new Timer();
				task = new TriggerRuleTask(this, delay, this);
				timer.schedule(task, 1L, 1000L);
				enabled = false;
			}
		} catch (Exception localException) {
			enabled = true;
		}
	}

	/**
	 * Cancel errors (for example timer never started) are swallowed; the rule is always re-enabled
	 * afterwards.
	 */
	public void stop() {
		try {
			timer.cancel();
			task.cancel();
		} catch (Exception localException) {
		}
		timer = null;
		task = null;
		enabled = true;
	}

	/**
	 * Compares position by position, '?' matching any character. Input shorter than the pattern
	 * throws from charAt.
	 */
	private boolean matchWildcard(String paramString) {
		int i = 0;
		while (i < pattern.length()) {
			if ((pattern.charAt(i) != '?') && (pattern.charAt(i) != paramString.charAt(i))) {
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
	 * Disabled rules never match. A '?' at index 0 is not seen by the indexOf check below, so such
	 * patterns fall to the plain comparisons.
	 */
	public boolean matches(String paramString) {
		if (!enabled) {
			return false;
		}
		if (pattern.indexOf("?") > 0) {
			return matchWildcard(paramString);
		}
		if (wildcard) {
			if (paramString.indexOf(pattern) >= 0) {
				return true;
			}
			return false;
		}
		if (paramString.equals(pattern)) {
			return true;
		}
		// Callers prefix inputs with "/", so pattern "menu" also matches "/menu".
		if (paramString.equals(new StringBuffer().append("/").append(pattern).toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Lets TriggerRuleTask flip the private flag; returns the value it set.
	 */
	static boolean setEnabled(TriggerRule paramTriggerRule, boolean paramBoolean) {
		paramTriggerRule.enabled = paramBoolean;
		return paramBoolean;
	}
}
