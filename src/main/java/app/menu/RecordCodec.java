/*
 * Holds one shown-or-not flag for each of 24 hints and stores them as 24 booleans in fixed order.
 * saveHints and loadHints must be used as a matching pair, at the same position in the same
 * stream. As a screen it only returns to its parent on select and ignores back.
 */
package app.menu;

import app.screen.Screen;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordCodec extends HeaderScreen {
    /**
     * Shared by all instances; every flag is false until loadHints fills the array.
     */
    private static boolean[] hintShown = new boolean[24];

    static {
        // Hint ids and flags are built at class load but not kept
        String[] hintIds = {"ID_HINT_HOTSEAT", "ID_HINT_ENTER_CHAMPIONSHIPS", "ID_HINT_ENTER_CAREER_SCREEN",
                "ID_HINT_ENTER_GARAGE", "ID_HINT_MULTIPLAYER", "ID_HINT_ENTER_QUICK_RACE", "ID_HINT_ENTER_TIME_ATTACK",
                "ID_HINT_LOCAL_RESULTS", "ID_HINT_WORLD_RESULTS", "ID_HINT_ENTER_SYNCHRONIZATION",
                "ID_HINT_END_OF_CHAMPIONSHIPS", "ID_GAME_OVER", "ID_HINT_START_LEAGUE1", "ID_HINT_START_LEAGUE2",
                "ID_HINT_START_LEAGUE3", "ID_HINT_PROMOTED_TO_NEXT_LEAGUE1", "ID_HINT_PROMOTED_TO_NEXT_LEAGUE2",
                "ID_HINT_FAILED_TO_PROMOTE", "ID_HINT_PROMOTED_TO_NEXT_LEAGUE1B", "ID_HINT_PROMOTED_TO_NEXT_LEAGUE2B",
                "ID_HINT_FAILED_CHAMPIONSHIPS", "ID_HINT_GOLD_IN_CHAMPIONSHIPS", "ID_HINT_NOT_IN_DEMO",
                "ID_HINT_QUALIFICATIONS"};
        // Has 24 entries, one for each id above in the same order.
        boolean[] hintRepeatable = {true, true, true, true, true, true, true, true, true, true, false, false, true,
                true, true, false, false, false, false, false, false, false, false, true};
    }

    public final void updateState() {
    }

    public final boolean onSelectKey() {
        return false;
    }

    public final boolean onRightKey() {
        // Returns to whichever screen was set as parent.
        Screen.setCurrent(parent);
        return true;
    }

    public static void saveHints(DataOutputStream out) throws IOException {
        // Writes exactly 24 booleans; DataOutputStream stores each as one byte, so the record
        // grows by 24 bytes.
        for (int i = 0; i < 24; i++) {
            out.writeBoolean(hintShown[i]);
        }
    }

    public static void loadHints(DataInputStream in) throws IOException {
        // Reads in the order saveHints wrote. A short stream throws EOFException, an IOException,
        // and leaves the flags read so far already updated.
        for (int i = 0; i < 24; i++) {
            hintShown[i] = in.readBoolean();
        }
    }

    public final void advance(float dt) {
        super.advance(dt);
    }
}
