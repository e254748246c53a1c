package app.midlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import app.ads.FastTrigger;
import app.engine.GameMain;
import app.model.Log;
import unnamed.BundleManager;

/**
 * Sound manager: MIDI music playback and sound on/off switching
 */
public final class SoundManager {

    /** No sound at all */
    public static int volumeOff = 0;

    /** Default volume */
    public static int volumeDefault = 100;

    /** Volume when sound is switched on */
    public static int volumeOn = 100;

    /** Maximum volume */
    public static int volumeMax = 100;

    /** Supports mixing */
    private boolean mixingSupported = false;

    /** Current mode/volume */
    public static int volume = volumeDefault;

    /** Sound enabled */
    private boolean soundEnabled = true;
    
    /* Ready flag */
    private boolean ready = true;

    /** Player for the music */
    private Player player;

    /** Array of players for samples */
    private Player[] players = new Player[15];

    /** Flags indicating which sound files are stopped **/
    private boolean[] flags = {true, true, true, true};

    /** Sample file names */
    private static String[] sampleFiles;

    static {
        // names of MIDI files
        String[] midFiles = {"/antigravity.mid", "/breakneck.mid", "/skiJump.mid",
            "/antigravity.mid", "/breakneck.mid", "/skiJump.mid",
            "/antigravity.mid", "/breakneck.mid", "/skiJump.mid",
            "/antigravity.mid", "/breakneck.mid", "/skiJump.mid",
            "/antigravity.mid", "/breakneck.mid", "/skiJump.mid",
            "/antigravity.mid", "/breakneck.mid", "/skiJump.mid"};
        // Only the sample names are kept; the MIDI name list is local to this block and is dropped
        // when it ends.
        sampleFiles = new String[]{"/crowd_1.wav", "/snow_skate_1.wav", "/snow_skate_2.wav", "/beep_start_1.wav", "/beep_start_2.wav" };
    }

    public SoundManager() {
    }

    /**
     * Switches sound on or off
     *
     * @param keyCode not used
     */
    public final void toggleSound(int keyCode) {
        // Off is volume 0, so the first branch turns sound back on at volumeOn. Any other nonzero
        // volume that differs from volumeOn is left unchanged.
        if (volume == 0) {
            soundEnabled = true;
            volume = volumeOn;
        } else if (volumeOn == volume) {
            // This goes through GameMain.soundPlayer rather than this instance, so it stops
            // whatever that shared manager is playing.
            GameMain.soundPlayer.stopAllPlayers();
            soundEnabled = false;
            volume = 0;
        }
    }

    /**
     * Check if mixing is supported
     *
     * @return True if the property could be read, false if not (thrown exception)
     */
    public final boolean checkMixingSupport() {
        try {
            String key = "supports.mixing";
            // The property key goes through the ad trigger check like a sound name, so a rule
            // matching it can schedule the ad screen.
            FastTrigger.triggerCheck(key);
            String value = System.getProperty(key);
            // A missing property gives null, so compareTo throws and the method returns false with
            // mixingSupported unchanged.
            mixingSupported = value.compareTo("true") == 0;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Enable all sound
     */
    public final void enableSound() {
        soundEnabled = true;
    }

    /**
     * Disable all sound
     */
    public final void disableSound() {
        soundEnabled = false;
    }

    /**
     * Return if sound is enabled
     */
    public final boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Play MIDI file
     *
     * @param fileName File name on the jar
     */
    public final void playMidi(String fileName) {

        // This is printed even when sound is disabled and nothing will play.
        System.out.println("SOUND TO LAUNCH: " + fileName);
        if (!soundEnabled) {
            return;
        }
        // Up to 10 attempts, each 20 ms apart. The previous player is closed before a new one is
        // created, so at most one music player is open. After 10 failures, player may be left
        // null.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
                // stop previous midi
                if (player != null) {
                    player.stop();
                    player.close();
                    player = null;
                }
                Class aClass = this.getClass();
                // Each launch attempt goes through the trigger check, so one failed call with
                // several retries can test the rules several times.
                FastTrigger.triggerCheck(fileName);
                String rewname = BundleManager.rewriteResource1(fileName);
                player = Manager.createPlayer(aClass.getResourceAsStream(rewname), "audio/midi");
                // A loop count of -1 repeats the track until it is stopped.
                player.setLoopCount(-1); // loops
                player.start();

                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.log(2, "Playing mid failed");
            }
        }

    }

    /**
     * Stops the music
     */
    public final void stopSound() {
        stopPlayer();
    }

    /**
     * Stops player
     */
    public final void stopPlayer() {
        // Errors from stop or close are swallowed. If one is thrown, player keeps its reference.
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Halts the music, keeping the player so that resume can go on with it
     */
    public final void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Goes on with the halted music, if sound is enabled
     */
    public final void resume() {
        if (!soundEnabled) {
            return;
        }
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops all players
     */
    public final void stopAllPlayers() {
        stopPlayer();
        // The bound of 15 matches the size of the players array.
        for (int i = 0; i < 15; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                    players[i].close();
                    players[i] = null;
                }
            } catch (Exception e) {
            }
        }
    }
}
