/*
 * Plays looping MIDI music through a single MMAPI Player and holds the volume level shared with
 * the options screen. The static volumeLevel is read and written by OptionsMenu and its storage,
 * while enabled is per instance. playMusic and resumeMusic do nothing while enabled is false.
 * cycleVolume moves enabled and volumeLevel together and turns sound off after the high level by
 * releasing every player. Resource names go through TriggerManager.triggerCheck and
 * BundleManager.rewriteResource2 before loading, the same way as in ResourceLoader.
 */
package app.midlet2;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import ads.trigger.TriggerManager;
import app.model.GameApp;
import app.model.Log;
import unnamed.BundleManager;

/**
 * Sound playback engine.
 */
public final class SoundManager {
	// Volume levels
	public static int VOLUME_OFF = 0;
	/**
	 * Passed straight to VolumeControl.setLevel, which takes a 0 to 100 scale.
	 */
	public static int VOLUME_LOW = 30;
	public static int VOLUME_MEDIUM = 50;
	public static int VOLUME_HIGH = 80;
	/**
	 * Static, so every instance shares it, and OptionsMenu saves and loads it.
	 */
	public static int volumeLevel =  VOLUME_LOW;
	
    /**
     * Not persisted. A new instance starts enabled regardless of the stored volume.
     */
    private boolean enabled = true;
    private boolean mixingSupported = false;

    private boolean active = true;

	static {
		// Music track list, built but not referenced
		String[] soundFiles = { "/antigravity.mid", "/breakneck.mid", "/skiJump.mid", "/antigravity.mid", "/breakneck.mid", "/skiJump.mid", "/antigravity.mid", "/breakneck.mid", "/skiJump.mid",
									"/antigravity.mid", "/breakneck.mid", "/skiJump.mid", "/antigravity.mid", "/breakneck.mid", "/skiJump.mid", "/antigravity.mid", "/breakneck.mid", "/skiJump.mid"
									};
	}

    private static String[] SFXFiles = {
    		"/crowd_1.wav",
    		"/snow_skate_1.wav",
    		"/snow_skate_2.wav", 		
    		"/beep_start_1.wav",
    		"/beep_start_2.wav"
    };
    
    private Player currentPlayer;
    /**
     * releaseAllPlayers stops and closes each of the 15 slots that are not null.
     */
    private Player[] players = new Player[15];
    private boolean[] channelEnabled = new boolean[] { true, true, true, true };

    public final void enable() {
        enabled = true;
    }

    public final void disable() {
        enabled = false;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Closes any previous music player first, so at most one music player is open at a time.
     */
    public final void playMusic(String fname) {
        if (!enabled) {
            return;
        }
 
        try {
        	//Release old music
            if (currentPlayer != null) {
                currentPlayer.stop();           
                currentPlayer.close();
                currentPlayer = null;
            }

            // Create the player and start playback
          TriggerManager.triggerCheck(fname);
           
          currentPlayer = Manager.createPlayer(getClass().getResourceAsStream(BundleManager.rewriteResource2(fname)), "audio/midi");
			

          		// A loop count of -1 makes MMAPI repeat the track indefinitely.
          		currentPlayer.setLoopCount(-1);
          		currentPlayer.start();                
             
            VolumeControl vcont;
            // When the player offers no volume control, playback runs at the device default.
            if ((vcont = (VolumeControl)currentPlayer.getControl("VolumeControl")) != null) 
				vcont.setLevel(volumeLevel);

        } catch (Exception ex) {
        	// Any failure is logged and swallowed, and enabled stays true.
        	ex.printStackTrace();
        	Log.log(2, "Playing mid failed");
         
        }
    }
    
    
    /**
     * Set volume level on player.
     */
    private void applyVolume() {
		// Lets cycleVolume change the volume of the playing track without restarting it.
		if (currentPlayer != null) { 
			VolumeControl vcont;
			if ((vcont = (VolumeControl)currentPlayer.getControl("VolumeControl")) != null) {		   	
	        	vcont.setLevel(volumeLevel);
			}   
        }
	}


    public final void stopMusic() {
        try {
            // Stop playback
            if (currentPlayer != null) {
                // Stops without closing, so resumeMusic can start the same player again.
                // releasePlayer also closes it.
                currentPlayer.stop();
            }
        } catch (Exception ex) {
        }
    }

    public final void resumeMusic() {
        if (!enabled) {
            return;
        }
        try {
            // Resume playback
            if (currentPlayer != null) {
                currentPlayer.start();
            }
        } catch (Exception ex) {
        }
    }

    public final void releasePlayer() {
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.close();
                currentPlayer = null;
            }
        } catch (Exception ex) {
        }
    }

    public final void releaseAllPlayers() {
        // Release music
        releasePlayer();

        // Release players
        for (int i = 0; i < 15; ++i) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                    players[i].close();
                    players[i] = null;
                }
            } catch (Exception ex) {
            }
        }
    } 

    public final boolean checkMixingSupport() {
        try {
        	TriggerManager.triggerCheck("supports.mixing");
           	  // When the property is absent, compareTo is called on null and throws, so the method
           	  // returns false and mixingSupported keeps its previous value.
           	  mixingSupported = System.getProperty("supports.mixing").compareTo("true")==0;
         
        	return true;
        } catch (Exception ex) {
        }
        return false;
    }	 

    /**
     * Cycle through volume level. 
     */
	public void cycleVolume(int keyCode) {
		// Cycle trace: 0 sets enabled and LOW, LOW goes to MEDIUM, MEDIUM goes to HIGH, and HIGH
		// releases the players, disables sound and sets 0. Any other value leaves everything
		// unchanged. Re-enabling does not restart music, which OptionsMenu does itself.
		if (volumeLevel == 0) {
			enabled = true;
			volumeLevel = VOLUME_LOW;
			applyVolume();
		} else if (VOLUME_LOW == volumeLevel) {
			 volumeLevel = VOLUME_MEDIUM;
			 applyVolume();
		} else if (VOLUME_MEDIUM == volumeLevel) {
			  volumeLevel = VOLUME_HIGH;
			  applyVolume();
		} else if (VOLUME_HIGH == volumeLevel) {
			    // Releases players through the shared GameApp.soundPlayer instance, not through
			    // this.
			    GameApp.soundPlayer.releaseAllPlayers();
				enabled = false;			
				// Setting 0 makes the next call take the first branch and enable sound again.
				volumeLevel = 0;			
		}
	}

}
