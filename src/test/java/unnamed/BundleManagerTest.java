/*
 * Checks BundleManager's two rewrite paths: one resource name or game-specific JAD key gives a
 * different result for each game, while the MIDlet-Name and MIDlet-Version keys come back as
 * given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Both games live in one jar and one JAD without meeting. */
public class BundleManagerTest {

    @Test
    public void eachGameHasItsOwnResourcesAndKeys() {
        assertFalse(BundleManager.rewriteResource1("/gameTexts.EEE").equals(BundleManager.rewriteResource2("/gameTexts.EEE")));
        // A game 1 resource path rewrites the same with or without its leading slash.
        assertEquals(BundleManager.rewriteResource1("/menu/a.png"), BundleManager.rewriteResource1("menu/a.png"));
        assertFalse(BundleManager.rewriteJadParam1("FAST-GameID").equals(BundleManager.rewriteJadParam2("FAST-GameID")));
        assertEquals("MIDlet-Name", BundleManager.rewriteJadParam1("MIDlet-Name"));
        assertEquals("MIDlet-Version", BundleManager.rewriteJadParam2("MIDlet-Version"));
    }
}
