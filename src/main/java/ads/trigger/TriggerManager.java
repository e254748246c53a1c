/*
 * Turns names reported through triggerCheck into ad screens, using comma-separated rules read from
 * the FAST-Trigger app property. The host builds one instance, which fills the static instance,
 * midlet, adCallback and rules. On the first rule that matches a name, triggerCheck sets
 * globalIgnore, schedules a ShowAdTask a second later and starts that rule's cooldown.
 * resetIgnoreTimer keeps globalIgnore set for globalIgnoreSeconds, and cancelIgnore clears it at
 * once.
 */
package ads.trigger;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

public class TriggerManager {
	public static TriggerRule[] rules = null;
	public static boolean screenBusy = false;
	public static TriggerManager instance = null;
	public static boolean debug = false;
	/**
	 * Seconds before GlobalIgnoreTask clears globalIgnore; the public constructor always
	 * overwrites this start value with the parsed property or 15.
	 */
	private long globalIgnoreSeconds = 20L;
	public Timer checkTimer = null;
	public Timer shotTimer = null;
	public GlobalIgnoreTask ignoreTask;
	public static boolean globalIgnore = false;
	public static MIDlet midlet = null;

	public static AdCallback adCallback = null;
	public static boolean pauseOnAd = true;
	public static boolean excludeDialog = true;

	/**
	 * removeChar("a b", ' ') gives "ab"; a null original throws inside the try and is returned
	 * unchanged.
	 */
	public static String removeChar(String original, char toRemove) {
		try {
			String str = "";
			for (int i = 0; i < original.length(); i++) {
				if (original.charAt(i) != toRemove) {
					str = str + original.charAt(i);
				}
			}
			return str;
		} catch (Exception e) {
		}
		return original;
	}

	/**
	 * Any earlier timer and task are cancelled first, and null ones throw and are skipped. The new
	 * task's first tick comes after 1 ms, so with 15 seconds the flag clears on tick 15, about 14
	 * s later. A scheduling failure clears the flag instead.
	 */
	public void resetIgnoreTimer() {
		globalIgnore = true;
		try {
			checkTimer.cancel();
			ignoreTask.cancel();
		} catch (Exception e) {
		}
		checkTimer = null;
		ignoreTask = null;
		try {
			checkTimer = new Timer();
			ignoreTask = new GlobalIgnoreTask(this, globalIgnoreSeconds, this);
			checkTimer.schedule(this.ignoreTask, 1L, 1000L);
		} catch (Exception e) {
			globalIgnore = false;
		}
	}

	public void cancelIgnore() {
		try {
			if (checkTimer != null) {
				checkTimer.cancel();
			}
			if (ignoreTask != null) {
				ignoreTask.cancel();
			}
		} catch (Exception e) {
		}
		checkTimer = null;
		ignoreTask = null;
		globalIgnore = false;
	}

	/**
	 * Empty pieces are skipped: "a,,b," gives [a, b], because the trailing comma leaves an empty
	 * string that ends the loop. Empty input or any exception gives null rather than an empty
	 * Vector.
	 */
	@SuppressWarnings("unchecked")
	public Vector splitByDelimiter(String input, String delimiter) {
		if (input.length() < 1) {
			return null;
		}
		try {
			Vector words = new Vector();
			String str = input;
			while (str.length() > 0) {
				int i = str.indexOf(delimiter);
				if (i == -1) {
					words.addElement(str);
					return words;
				}
				if (str.startsWith(delimiter)) {
					str = str.substring(delimiter.length());
				} else {
					words.addElement(str.substring(0, i));
					str = str.substring(i + delimiter.length());
				}
			}
			return words;
		} catch (Exception e) {
			return null;
		}
	}

	private TriggerManager() {
	}

	/**
	 * Reads the ignore time (default 15 seconds if missing or unparsable) and the comma-separated
	 * rules. "none" or a value under two characters leaves rules unset; parse failures null the
	 * rules. The instance is published in every case, including the early returns.
	 */
	public TriggerManager(AdCallback callback) {
		// The callback must be a MIDlet, or this cast throws outside the try and the constructor
		// fails.
		midlet = null;
		adCallback = callback;
		midlet = (MIDlet) adCallback;
		setInstance();
		try {
			try {
				globalIgnoreSeconds = Long.parseLong(midlet.getAppProperty(BundleManager.rewriteJadParam2("FAST-GlobalIgnoreTime")));
			} catch (Exception e) {
				globalIgnoreSeconds = 15L;
			}
			String str = midlet.getAppProperty(BundleManager.rewriteJadParam2("FAST-Trigger"));
			if (str == null) {
				return;
			}
			if ((str.equals("none")) || (str.length() < 2)) {
				return;
			}
			str = removeChar(str, ' ').trim();
			Vector ruleTexts = splitByDelimiter(str, ",");
			rules = new TriggerRule[ruleTexts.size()];
			for (int i = 0; i < ruleTexts.size(); i++) {
				rules[i] = new TriggerRule(this, (String) ruleTexts.elementAt(i));
			}
		} catch (Exception e) {
			globalIgnoreSeconds = 15L;
			rules = null;
			e.printStackTrace();
			System.out.println("Exception in FASTTrigger constructor");
		}
	}

	private void setInstance() {
		instance = this;
	}

	/**
	 * Non-String names are ignored, and a missing leading slash is added, so "level2" is tested as
	 * "/level2".
	 */
	public static void triggerCheck(Object name) {
		if ((debug) && ((name instanceof String))) {
			System.out.println("Debug. triggerCheck() parameter is: " + (String) name);
			System.out.println("Debug. FASTTrigger.FASTGlobalIgnore: " + globalIgnore);
		}
		if (globalIgnore) {
			return;
		}
		try {
			if (name == null) {
				return;
			}
			if (rules == null) {
				return;
			}
			if ((name instanceof String)) {
				String str = (String) name;
				if (!str.startsWith("/")) {
					str = "/" + str;
				}
				for (int i = 0; i < rules.length; i++) {
					// Only the first matching rule fires; globalIgnore then blocks later calls
					// until it is cleared.
					if (rules[i].matches(str)) {
						globalIgnore = true;
						Timer timer = new Timer();
						timer.schedule(new ShowAdTask(timer), 1000L);
						rules[i].start();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
