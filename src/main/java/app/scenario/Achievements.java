/*
 * Keeps fourteen achievement flags and five running counters in static state, unlocks achievements
 * from play-time, pop-count and career checks, and stores everything in the "Achievements" record
 * store. Callers are expected to call load before save, because save does nothing until some path
 * through load has run. unlock is the single place that sets a flag and raises the popup, so a
 * flag that is already set does not raise the popup again.
 */
package app.scenario;

import app.midlet.RecordStorage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Achievements {
   /**
    * Indexed by achievement id, so an id outside 0 to 13 throws from unlock and isUnlocked.
    */
   private static boolean[] unlocked = new boolean[14];
   /**
    * Accumulated play time in milliseconds, summed by addPlayTime.
    */
   private static int playTime;
   private static int popCount;
   private static int comboCount;
   private static int maxCombo;
   private static int shotCount;
   /**
    * Every path through load sets this, including a missing store and a failed read. save checks
    * it so that default values are not written over stored ones before load has run.
    */
   private static boolean loaded = false;

   public static void reset() {
      for(int i = 0; i < 14; ++i) {
         unlocked[i] = false;
      }

      playTime = 0;
      popCount = 0;
      comboCount = 0;
      maxCombo = 0;
      shotCount = 0;
   }

   public static void unlock(int id) {
      if(!unlocked[id]) {
         unlocked[id] = true;
         AchievementPopup.showAchievement(id);
      }
   }

   public static boolean isUnlocked(int id) {
      return unlocked[id];
   }

   public static void load() {
      RecordStorage store = RecordStorage.openForRead("Achievements");
      if(store == null) {
         System.out.println("No Achievements store!!!!!!!!!!!!!!!!!!!!!!!");
         loaded = true;
      } else {
         try {
            DataInputStream stream = store.getInput();
            // An absent or empty stream leaves the current values as they are. The read order must
            // match the write order in save: fourteen booleans, then five ints.
            if(stream != null && stream.available() > 0) {
               for(int i = 0; i < 14; ++i) {
                  unlocked[i] = stream.readBoolean();
               }

               playTime = stream.readInt();
               popCount = stream.readInt();
               comboCount = stream.readInt();
               maxCombo = stream.readInt();
               shotCount = stream.readInt();
            }

            store.close();
            loaded = true;
         } catch (Exception e) {
            // A short or unreadable record falls back to all achievements locked and all counters
            // at zero.
            reset();
            loaded = true;
         }
      }
   }

   public static void save() {
      if(!loaded) {
         System.out.println("No Achievements loaded!!!!!!!!!!!!!!!!!!!!!!!");
      } else {
         RecordStorage store = RecordStorage.openForWrite("Achievements");
         if(store != null) {
            try {
               DataOutputStream stream = store.getOutput();

               for(int i = 0; i < 14; ++i) {
                  stream.writeBoolean(unlocked[i]);
               }

               stream.writeInt(playTime);
               stream.writeInt(popCount);
               stream.writeInt(comboCount);
               stream.writeInt(maxCombo);
               stream.writeInt(shotCount);
               store.close();
            } catch (IOException e) {
            }
         }
      }
   }

   public static void addPlayTime(int millis) {
      playTime += millis;
      // Tiers are checked from the highest down, and at most one unlocks per call: 8 hours gives
      // 13, 4 hours gives 12 and 1 hour gives 11. Once a higher tier is set the lower ones are no
      // longer checked, so a jump from 0 to 5 hours in one call unlocks 12 while 11 stays locked.
      if(!unlocked[13]) {
         if(playTime >= 28800000) {
            unlock(13);
         } else if(!unlocked[12]) {
            if(playTime >= 14400000) {
               unlock(12);
            } else if(!unlocked[11] && playTime >= 3600000) {
               unlock(11);
            }
         }
      }
   }

   public static void checkPopCount() {
      // Counts pops only when campaignIndex is negative. Because the count rises by one per call,
      // equality tests are enough to catch each threshold at 100, 200, 500 and 1000.
      if(GameController.campaignIndex < 0) {
         ++popCount;
         if(popCount == 100) {
            unlock(4);
         } else if(popCount == 200) {
            unlock(5);
         } else if(popCount == 500) {
            unlock(6);
         } else if(popCount == 1000) {
            unlock(7);
         }
      }
   }

   public static void checkFirstWin() {
      if(CareerData.hasRank(1)) {
         unlock(9);
      }
   }

   public static void checkSecondWin() {
      if(CareerData.hasRank(2)) {
         unlock(8);
      }
   }

   public static void checkThirdWin() {
      if(CareerData.isFinalLevelDone(2)) {
         unlock(10);
      }
   }
}
