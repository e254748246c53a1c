package app.menu2;

import app.menu3.Screen;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Hint screen; keeps the persisted per-hint flags. Renders nothing of its own. */
public final class HintsScreen extends BackgroundScreen {

   /** Number of hint flags written to and read from the save data. */
   private static final int HINT_MAX = 24;

   /** Per-hint flags (persisted save state). */
   private static boolean[] hintShown = new boolean[HINT_MAX];

   static {
      // Hint text ids and their default flags; built here but not kept.
      String[] hintIds = { "ID_HINT_HOTSEAT", "ID_HINT_ENTER_CHAMPIONSHIPS",
            "ID_HINT_ENTER_CAREER_SCREEN", "ID_HINT_ENTER_GARAGE", "ID_HINT_MULTIPLAYER", "ID_HINT_ENTER_QUICK_RACE",
            "ID_HINT_ENTER_TIME_ATTACK", "ID_HINT_LOCAL_RESULTS", "ID_HINT_WORLD_RESULTS",
            "ID_HINT_ENTER_SYNCHRONIZATION", "ID_HINT_END_OF_CHAMPIONSHIPS", "ID_GAME_OVER", "ID_HINT_START_LEAGUE1",
            "ID_HINT_START_LEAGUE2", "ID_HINT_START_LEAGUE3", "ID_HINT_PROMOTED_TO_NEXT_LEAGUE1",
            "ID_HINT_PROMOTED_TO_NEXT_LEAGUE2", "ID_HINT_FAILED_TO_PROMOTE", "ID_HINT_PROMOTED_TO_NEXT_LEAGUE1B",
            "ID_HINT_PROMOTED_TO_NEXT_LEAGUE2B", "ID_HINT_FAILED_CHAMPIONSHIPS", "ID_HINT_GOLD_IN_CHAMPIONSHIPS",
            "ID_HINT_NOT_IN_DEMO", "ID_HINT_QUALIFICATIONS" };
      // Twenty-four flags, one per hint id above, in the same order; both arrays are local and
      // dropped after static init.
      boolean[] hintFlags = { true, true, true, true, true, true, true, true, true, true,
            false, false, true, true, true, false, false, false, false, false, false, false, false, true };
   }

   @Override
   public final boolean onRightKey() {
      // Right key is not handled here.
      return false;
   }

   @Override
   public final boolean onLeftKey() {
      // Return to the parent screen.
      Screen.setCurrent(parent);
      return true;
   }

   @Override
   public final void advance(float deltaTime) {
      super.advance(deltaTime);
   }

   @Override
   public final void render() {
      // Nothing to draw.
   }

   /** Write all HINT_MAX booleans to stream for save. */
   public static void saveHints(DataOutputStream stream) throws IOException {
      int idx = 0;
      for (idx = 0; idx < HINT_MAX; ++idx) {
         stream.writeBoolean(hintShown[idx]);
      }
   }

   /** Read hint flags from stream for load. */
   public static void loadHints(DataInputStream stream) throws IOException {
      int idx = 0;
      for (idx = 0; idx < HINT_MAX; ++idx) {
         hintShown[idx] = stream.readBoolean();
      }
   }
}
