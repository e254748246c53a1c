/*
 * Builds a three-digit code from keypad digits in static state and runs it when '#' arrives;
 * drawOverlay then draws whichever overlays the codes have switched on. handleKey takes character
 * codes: 35 is '#', 42 is '*' and 48 to 57 are the digits 0 to 9. The FPS overlay is text in the
 * bottom-left corner. The memory overlay is an 8-pixel bar across the top whose filled length
 * shows the share of heap in use.
 */
package app.menu2;

import app.model.GameApp;
import app.model.TextUtil;
import bubbles.Achievements;
import bubbles.CareerData;
import sprite.Renderer;

/**
 * Debug cheats entered by typing a three-digit code on the keypad and confirming it with '#'
 * ('*' clears the code). Codes change career data (100, 101, 103, 500, 700), unlock an
 * achievement by index (200–225) and toggle the FPS (999) and memory (998) overlays.
 */
public final class DebugCheats {
   //// State //////////////////////////////////////////////////////////////////
   private static int cheatValue;
   /**
    * Number of digits typed so far in the current code, from 0 to 3.
    */
   private static int digitCount;
   private static boolean fpsShown;
   private static boolean memShown;

   //// Initialization /////////////////////////////////////////////////////////
   static {
      digitCount = 0;
      fpsShown = false;
      memShown = false;
   }

   public static void handleKey(int key) {
      switch (key) {
         // '#' leaves the code in place, so pressing it again runs the same code again.
         case 35: {
            // '#': run the entered code
            int code = cheatValue;
            if (code == 100) {
               CareerData.unlockAllStages();
               return;
            }
            if (code == 101) {
               CareerData.unlockAllSurvivalMaps();
               return;
            }
            if (code == 103) {
               CareerData.addGems(10);
               return;
            }
            if (code != 104) {
               if (code >= 200 && code <= 225) {
                  Achievements.unlock(code - 200);
                  return;
               }

               if (code == 998) {
                  memShown = !memShown;
                  return;
               }

               if (code == 999) {
                  fpsShown = !fpsShown;
                  return;
               }

               if (code == 500) {
                  CareerData.resetPowerups();
                  return;
               }

               if (code == 700) {
                  CareerData.addGems(200);
               }
            }
            return;
         }
         case 42:
            // '*': clear the entered code
            cheatValue = 0;
            digitCount = 0;
            return;
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57: {
            int digit = key - 48;
            // A fourth digit starts a new code: after 1, 2, 3, typing 4 resets the code and makes
            // it 400.
            if (digitCount == 3) {
               cheatValue = 0;
               digitCount = 0;
            }

            // Digits fill hundreds, tens and ones in order: typing 2, 0, 5 gives 200 + 0 + 5 =
            // 205, which unlocks achievement 5.
            if (digitCount == 0) {
               cheatValue += digit * 100;
            }

            if (digitCount == 1) {
               cheatValue += digit * 10;
            }

            if (digitCount == 2) {
               cheatValue += digit;
            }

            ++digitCount;
            break;
         }
         default:
            break;
      }
   }

   public static void drawOverlay() {
      if (fpsShown) {
         Renderer.setColor(16740464);
         TextUtil.drawText(
               GameApp.primaryFont.toDisplayText("FPS: " + GameApp.fps),
               0, GameApp.screenHeight, 36, 0);
      }

      if (memShown) {
         long free = Runtime.getRuntime().freeMemory() / 1024L;
         long total = Runtime.getRuntime().totalMemory() / 1024L;
         // Fraction of the heap in use. With 512 KB free of 2048 KB, usage is 0.75 and the bar
         // fills 180 of 240 pixels.
         float usage = 1.0F - (float) free / (float) total;
         int width = (int) (usage * (float) GameApp.screenWidth);
         Renderer.setColor(4255808);
         // The full-width strip is drawn first, then the used part is painted over it from the
         // left.
         Renderer.fillRect(0, 0, GameApp.screenWidth, 8);
         Renderer.setColor(16728128);
         Renderer.fillRect(0, 0, width, 8);
      }
   }
}
