/*
 * Feeds the same "pattern:seconds" texts to app.ads.TriggerRule and to ads.trigger.TriggerRule, so
 * the two games' rules are checked to agree on exact names, "*" and "?". Each rule is built with
 * null as its first argument.
 */
package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The FAST-Trigger rule patterns of both games' trigger engines. */
public class TriggerRuleTest {

    @Test
    public void exactNameMatchesWithOrWithoutLeadingSlash() {
        // A space after the colon is accepted here. The rule matches the name with or without its
        // leading slash.
        TriggerRule rule = new TriggerRule(null, "map_1_1.lrs: 30");
        assertTrue(rule.matches("map_1_1.lrs"));
        assertTrue(rule.matches("/map_1_1.lrs"));
        assertFalse(rule.matches("/map_1_2.lrs"));
        ads.trigger.TriggerRule twin = new ads.trigger.TriggerRule(null, "map_1_1.lrs:30");
        assertTrue(twin.matches("/map_1_1.lrs"));
        assertFalse(twin.matches("/map_1_2.lrs"));
    }

    @Test
    public void starMatchesAnyNameHoldingTheRest() {
        // After "*", the rest ".mid" must appear in the name, so ".png" fails.
        TriggerRule rule = new TriggerRule(null, "*.mid:10");
        assertTrue(rule.matches("/mainmenu.mid"));
        assertFalse(rule.matches("/mainmenu.png"));
        ads.trigger.TriggerRule twin = new ads.trigger.TriggerRule(null, "*.mid:10");
        assertTrue(twin.matches("/mainmenu.mid"));
        assertFalse(twin.matches("/mainmenu.png"));
    }

    @Test
    public void questionMarkMatchesOneCharacterOfThePrefix() {
        // "?" takes one character at its place in the prefix. "/map_" is shorter than the pattern,
        // so it does not match.
        TriggerRule rule = new TriggerRule(null, "/map_?_1:10");
        assertTrue(rule.matches("/map_2_1.lrs"));
        assertFalse(rule.matches("/map_2_2.lrs"));
        assertFalse(rule.matches("/map_"));
        ads.trigger.TriggerRule twin = new ads.trigger.TriggerRule(null, "/map_?_1:10");
        assertTrue(twin.matches("/map_3_1.lrs"));
        assertFalse(twin.matches("/map_3_2.lrs"));
    }
}
