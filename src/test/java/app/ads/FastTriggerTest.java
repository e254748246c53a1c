/*
 * Checks game A's FastTrigger with two rules of 8 seconds each and a 4-second global ignore. A
 * check made while the ignore from the start ad holds shows nothing and leaves its rule still
 * matching. Once the ignore lapses, a check fires a mid-roll ad, and that rule stops matching
 * until its 8 seconds pass. HOST, play, awaitCommand and awaitCall come from WrapperA.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import ads.Soft;
import ads.WrapperA;
import suite.Phone;

/** Mid-roll ads: the FAST-Trigger rules and the global ignore time, around the wrapper's ads. */
public class FastTriggerTest extends WrapperA {

    @Test
    public void globalIgnoreHoldsAllRulesAfterAnAdAndARuleFiresOnceThenWaitsItsSeconds() throws Exception {
        Properties jad = new Properties();
        jad.setProperty("A-FAST-Trigger", "/map_1_1.txt:8, /map_1_2.txt:8");
        jad.setProperty("A-FAST-GlobalIgnoreTime", "4");
        Phone.start(HOST, jad);
        play();
        awaitCommand("Skip Ad");
        Soft.press("Skip Ad");
        awaitCall("start ad done");

        Displayable view = Phone.current();
        FastTrigger.triggerCheck("/map_1_2.txt");
        // 1.2 s gives any ad time to appear while still inside the 4 s ignore.
        Thread.sleep(1200);
        assertTrue(FastTrigger.globalIgnore);
        // The held-off check did not use up rule 1.
        assertTrue(FastTrigger.rules[1].matches("/map_1_2.txt"));
        assertEquals(view, Phone.current());

        Phone.waitFor(8000, new Phone.Condition() {
            public boolean holds() {
                return !FastTrigger.globalIgnore;
            }
        });
        FastTrigger.triggerCheck("/map_1_1.txt");
        // Straight after firing, rule 0 already waits its 8 seconds.
        assertFalse(FastTrigger.rules[0].matches("/map_1_1.txt"));
        play();
        awaitCommand("Skip Ad");
        Soft.press("Skip Ad");
        awaitCall("mid ad done");
        Phone.waitFor(8000, new Phone.Condition() {
            public boolean holds() {
                return !FastTrigger.globalIgnore;
            }
        });
        // The 4 s ignore after the mid ad ends before rule 0's 8 s, so it still does not match
        // here.
        assertFalse(FastTrigger.rules[0].matches("/map_1_1.txt"));
        // Up to 8 s more for rule 0 to match again.
        assertTrue(Phone.waitFor(8000, new Phone.Condition() {
            public boolean holds() {
                return FastTrigger.rules[0].matches("/map_1_1.txt");
            }
        }));
    }
}
