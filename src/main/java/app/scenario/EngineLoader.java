/*
 * Runs one level from loading through play. loadData loads career, achievement and HUD assets
 * once. prepareLevel resets a step machine, and loadLevelStep is then called repeatedly, each call
 * running one phase: open the resource, parse it into model, update the scale, start the level.
 * startLevel then switches to the in-game state and music. After that, onTick advances
 * GameController and onDraw draws the field and HUD from GameController, GameStats and
 * GameRenderer state. onPointer and onKey turn input into colour swaps, aiming or a return to the
 * main menu, and they share pausePressed with onDraw to show the pause button's pressed look.
 */
package app.scenario;

import app.engine.GameMain;
import app.model.KeyEvent;
import app.model.Log;
import app.engine.PointerEvent;
import app.model.RandomTable;
import app.engine.TextWrapper;
import app.engine.Vec2;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.listener.GameListener;
import app.menu.MainMenuScreen;
import app.midlet.ImageAssets;
import app.midlet.ResourceLoader;
import app.screen.Screen;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Loader and in-game listener for one level: the load methods run the load phases, then onTick,
 * onDraw and onPointer drive and draw play.
 */
public final class EngineLoader extends GameListener
{
	/**
	 * Created and filled by loadLevelStep's parse phase; onDraw dereferences it, so drawing before
	 * that phase has run would throw.
	 */
	public LevelLoader model = null;
	
	/**
	 * Opened by the first phase and closed by the second, but not set back to null after closing,
	 * so the later phases' non-null tests still pass.
	 */
	private DataInputStream stream = null;
	/**
	 * Next phase for loadLevelStep: 0 open, 1 parse, 2 rescale, 3 start, 4 done; only prepareLevel
	 * sets it back to 0.
	 */
	private int loadStep = 0;
	

	/**
	 * Filled by loadData; onDraw uses index 0 as the timer icon.
	 */
	private SpriteImage[] hudIcons = null;

	/**
	 * Each index pairs with the same index of hudBadgesDim, whose paths add the _i suffix.
	 */
	private SpriteImage[] hudBadges = null;

	private SpriteImage[] hudBadgesDim = null;
    
	/**
	 * Loads career, powerup and achievement data, the HUD sprites and the particle pool, then
	 * reseeds RandomTable. Always returns 1.
	 */
	public final int loadData() 
	{
		CareerData.loadPowerups();
		CareerData.resetCareer();
		CareerData.loadCareer();
		Achievements.load();
           
		hudIcons = new SpriteImage[3];
		hudIcons[0] = ImageCache.getCachedImage("/menu/hud_ico_time.png");
		hudIcons[1] = ImageCache.getCachedImage("/menu/null.png");
		hudIcons[2] = ImageCache.getCachedImage("/menu/hud_ico_ball.png");
           
		hudBadges = new SpriteImage[3];
		hudBadges[0] = ImageCache.getCachedImage("/menu/hud_ka.png");
		hudBadges[1] = ImageCache.getCachedImage("/menu/hud_sd.png");
		hudBadges[2] = ImageCache.getCachedImage("/menu/hud_tw.png");
           
		hudBadgesDim = new SpriteImage[3];
		hudBadgesDim[0] = ImageCache.getCachedImage("/menu/hud_ka_i.png");
		hudBadgesDim[1] = ImageCache.getCachedImage("/menu/hud_sd_i.png");
		hudBadgesDim[2] = ImageCache.getCachedImage("/menu/hud_tw_i.png");
           
		Particle.initPool();
		
		RandomTable.initTable();
		// The cast to int happens before the remainder, so a negative truncated timestamp gives a
		// negative offset and the range is -999 to 999; for example, low 32 bits of -1234 give
		// -234.
		RandomTable.setOffset((int)System.currentTimeMillis() % 1000);
        
		return 1;
	}

	/**
	 * Clears the image cache before reloading renderer and hit-effect images, then rewinds the
	 * step machine so loadLevelStep starts from step 0.
	 */
	public final int prepareLevel() 
	{
		ImageCache.clearCache();
		GameRenderer.loadImages();
		HitEffect.loadImages();
		// The later phases test stream for null, so clearing it along with loadStep makes the next
		// loadLevelStep call begin by opening a new resource.
		stream = null;
		loadStep = 0;

		return 1;
	}

	/**
	 * Runs one phase per call and advances loadStep, so four calls after prepareLevel complete a
	 * level, and calls after that do nothing and return 1. It returns 0 when the resource can't be
	 * opened, leaving loadStep at 0. It also returns 0 when any phase throws; the error is logged
	 * and loadStep does not advance.
	 */
	public final int loadLevelStep(String resource) 
	{
		try
		{
			if(loadStep == 0)
			{
				System.out.println("Start loading " + resource);
				InputStream in = ResourceLoader.openResource(resource);
				if(in == null)
					return 0;
				stream = new DataInputStream(in);
				loadStep = 1;
			}
			else if(loadStep == 1)
			{
				if (stream != null)
				{
					model = new LevelLoader();
					try
					{
						// The finally block closes the stream whether parsing succeeds or not; a
						// parse exception still reaches the outer catch and gives 0.
						model.load(stream);
					}
					finally
					{
						stream.close();
					}
				}
				loadStep = 2;
			}
			else if(loadStep == 2)
			{
				if (stream != null) 
					GameController.updateScale();
				loadStep = 3;
			}
            else if(loadStep == 3)
			{
				if (stream != null) 
					GameController.startLevel();
				loadStep = 4;
			}
		}
		catch(Exception e)
		{
			Log.log(16, "Engine " + resource + " loading error!!!");
			return 0;
		}
     
		return 1;
	}
 
	/**
	 * Clears the current screen so play is shown and sets appState to 4. It then starts the main
	 * menu track when isMainMenu holds, otherwise a galaxy track for levels 1 to 3; any other
	 * level leaves the music unchanged. Always returns 1.
	 */
	public final int startLevel() 
	{
		Screen.setCurrent(null);
		GameMain.appState = 4;
        
	    if(GameMain.isMainMenu())
	    { 
	    	GameMain.soundPlayer.playMidi("/mainmenu.mid");
	    }
	    else
	    {	        
	    	switch(GameController.level) 
	    	{
				case 1: GameMain.soundPlayer.playMidi("/galaxy_1.mid"); break;
				case 2: GameMain.soundPlayer.playMidi("/galaxy_2.mid"); break;
				case 3: GameMain.soundPlayer.playMidi("/galaxy_3.mid");break;
	    	}
	    }
		
		return 1;
	}

	public final void onTick(long ticks)
	{
		// Elapsed ticks are narrowed from long to int before GameController advances its frames.
		GameController.advanceFrames((int)ticks);
	}

	/**
	 * Needs model to be loaded and GameController.level to be at least 1, since borderImages is
	 * indexed at level - 1. The score is drawn in both branches, at x equal to a quarter and y
	 * equal to half of that border image's height.
	 */
	public final void onDraw()
	{
		model.updateLayers(0, 8);
		GameController.draw();
		
		// A negative campaignIndex shows only the score; otherwise a timer is added, and in
		// mode-two campaign levels a progress bar as well.
		if(GameController.campaignIndex < 0)
		{
			//draw score text
			TextWrapper.drawText(GameMain.primaryFont.localize("" + GameStats.score),                                 
	                GameRenderer.borderImages[GameController.level - 1][2].getHeight() / 4,                                  
	                GameRenderer.borderImages[GameController.level - 1][2].getHeight() / 2,
	                6, 0);
		}
		else
		{
		    TextWrapper.drawText(GameMain.primaryFont.localize("" + GameStats.score),                                 
	                GameRenderer.borderImages[GameController.level - 1][2].getHeight() / 4,                                  
	                GameRenderer.borderImages[GameController.level - 1][2].getHeight() / 2,
	                6, 0);
        
	        int seconds;
	        // Mode-three campaign levels count down from remainingTime, and all others show
	        // elapsedTime; integer division turns milliseconds into whole seconds, e.g. 4500 gives
	        // 4.
	        if(GameController.isCampaign())
	        {        	
	        	if(GameController.isModeThree())
	        	{
	        		seconds = GameStats.remainingTime / 1000;
	        	}
	        	else
	        	{
					seconds = GameStats.elapsedTime / 1000;
	        	}
	        }
	        else
	        {
	        	seconds = GameStats.elapsedTime / 1000;
	        }
            
			// A countdown can pass zero, e.g. -1500 gives -1, which is shown as 0.
			if(seconds < 0)
			{
			    seconds = 0;
			}
			
			// The timer slot is as wide as a space plus three localized digits, measured back from
			// the right edge, and both the icon and the number start at that x.
			String sampleText = GameMain.primaryFont.localize("888");
			int timeOffset = TextWrapper.measureWidth(" " + sampleText, 0);        
	        GraphicsHelper.drawImage(hudIcons[0], GameMain.screenWidth - timeOffset,  GameRenderer.borderImages[GameController.level - 1][2].getHeight() / 2, 10);
	        TextWrapper.drawText(GameMain.primaryFont.localize("  " + seconds),                                 
	                GameMain.screenWidth - timeOffset,                                  
	                GameRenderer.borderImages[GameController.level - 1][2].getHeight() / 2,
	                6, 0);
            
	        // The frame sprite 0 is drawn whole and the fill sprite 1 only barWidth columns wide,
	        // both centred on sprite 1's width, so barWidth sets how much of the fill shows.
	        if(GameController.isCampaign() && GameController.isModeTwo())
	        {
	            GraphicsHelper.drawImageRegion(ProgressBar.barSprites[0], 0, 0,                                                    
	            		ProgressBar.barSprites[0].getWidth(), 
	            		ProgressBar.barSprites[0].getHeight(), 0,                                                    
	            		
	                    GameMain.screenWidth / 2 - ProgressBar.barSprites[1].getWidth() / 2,                                                    
	            		ProgressBar.barSprites[1].getHeight(), 36);
	            GraphicsHelper.drawImageRegion(ProgressBar.barSprites[1], 0, 0,                                                    
	            		ProgressBar.barWidth, 
	            		ProgressBar.barSprites[1].getHeight(), 0,
	                    
	            		GameMain.screenWidth / 2 - ProgressBar.barSprites[1].getWidth() / 2,                                                    
	                    ProgressBar.barSprites[1].getHeight(), 36);
	        }
		}
		
		// pausePressed, set by onPointer and onKey, picks the highlighted or plain pause image at
		// the screen's bottom-right corner.
		if(pausePressed)
		{
			GraphicsHelper.drawImage(ImageAssets.pauseButtonSelected,GameMain.screenWidth
					,GameMain.screenHeight,40);
		}
		else
		{
			GraphicsHelper.drawImage(ImageAssets.pauseButton, GameMain.screenWidth
					,GameMain.screenHeight,40);
		}
	}

	/**
	 * Any exception while handling the event is caught and ignored, so the event then has no
	 * further effect.
	 */
	public final void onPointer(PointerEvent pointerEvent)
	{
		try
		{
	        //IF THE PAUSE BUTTON IS PRESSED, SEND ONLY THAT..
	        if(pointerEvent.pressed)
	        {
	        	// A press inside the pause button's bottom-right area only marks it pressed
	        	// (pausePressed) and returns, so it can't also fire or aim.
	        	if(pointerEvent.y > (GameMain.screenHeight 
		        		- ImageAssets.pauseButton.getHeight()) &&
		        		pointerEvent.x > (GameMain.screenWidth
		        				- ImageAssets.pauseButton.getWidth()))
		        {
		        	pausePressed = true;
		        	return;
		        }
	        	else 
	        	{
	        		pausePressed = false;
				}
	        }
			
			// Field coordinates map to the screen as value * scale + offset. A press below the
			// line two cell radii above the ship, and within two radii to either side, swaps
			// colours; there is no lower bound, so anywhere beneath the ship in that column
			// counts.
			if(pointerEvent.pressed && pointerEvent.y > (GameController.ship.y - 2.0f * PlayField.cellRadius) * GameController.scale + GameRenderer.offsetY
					&& pointerEvent.x > (GameController.ship.x - 2.0f * PlayField.cellRadius) * GameController.scale + GameRenderer.offsetX &&
					pointerEvent.x < (GameController.ship.x + 2.0f * PlayField.cellRadius) * GameController.scale + GameRenderer.offsetX) 
			{
				GameController.ship.swapColors();
			}
			else if(pointerEvent.pressed && pointerEvent.y < (GameController.ship.y - 3.0f * PlayField.cellRadius) * GameController.scale + GameRenderer.offsetY) 
			{
				// A press more than three radii above the ship aims there, using the inverse map
				// (screen - offset) / scale; e.g. x 110 with offsetX 10 and scale 2 gives aimX 50.
				// Presses between the two bands, or beside the ship, do nothing.
				GameController.aimPending = true;
				GameController.aimX = (pointerEvent.x - GameRenderer.offsetX) * (1.0f / GameController.scale);
				GameController.aimY = (pointerEvent.y - GameRenderer.offsetY) * (1.0f / GameController.scale);
				if(GameController.aimObject != null) 
				{
					GameController.aimObject.triggerTime = 0;
				}
			}
			else 
			{
	            //IF THE PAUSE BUTTON IS RELEASE, SEND ONLY THAT..		        
		        if(!pointerEvent.pressed && pausePressed)
				{
		        	// A release reaches this test only after a press on the button. Releasing
		        	// inside it opens the main menu; releasing elsewhere leaves pausePressed set
		        	// until the next press clears it.
		        	if(pointerEvent.y > (GameMain.screenHeight
							- ImageAssets.pauseButton.getHeight()) &&
				        		pointerEvent.x > (GameMain.screenWidth
				        				- ImageAssets.pauseButton.getWidth()))
					{
		        	    	pausePressed = false;
		        	    	Screen.setCurrent(new MainMenuScreen());
		        	}
				}
			}
		}
		catch(Exception e){}
	}

	/**
	 * On a press, code 53 aims and codes 50 and 1 swap colours; releases only handle the right
	 * soft key.
	 */
	public final void onKey(KeyEvent keyEvent)
	{
		if(keyEvent.pressed) 
		{
			if(keyEvent.keyCode == 53) 
			{
				GameController.aimPending = true;
				// The aim point lies 40 field units from the ship along the negated vector that
				// Vec2.rotate fills from ship.angle, so key aiming always follows the ship's
				// current angle.
				Vec2 direction = new Vec2();
				float savedAngle = GameController.ship.angle;
				Vec2.rotate(GameController.ship.angle, direction);
				GameController.ship.angle = savedAngle;
				GameController.aimX = GameController.ship.x - 40.0f * direction.x;
				GameController.aimY = GameController.ship.y - 40.0f * direction.y;
				if(GameController.aimObject != null) 
				{
					GameController.aimObject.triggerTime = 0;
				}
			}
			else if (keyEvent.keyCode == 50
					|| keyEvent.keyCode == 1) 
			{
				GameController.ship.swapColors();
			}
			else if (keyEvent.keyCode == 52
					|| keyEvent.keyCode == 1 
					|| keyEvent.keyCode == 54) 
			{
				
			}
			else if (keyEvent.keyCode == 6) 
			{
			}
		}
		else
		{
		    // The first block sets pausePressed, and the second resets it right away under the
		    // same test. The net effect is clearing it and opening the main menu.
		    if(Screen.getCurrent() == null && keyEvent.keyCode == GameMain.softKeyRight)
		    {
			    pausePressed = true;
		    }
			
			if(Screen.getCurrent() == null && keyEvent.keyCode == GameMain.softKeyRight)
			{
				pausePressed = false;
			    Screen.setCurrent(new MainMenuScreen());
			}
		}
	}
}
