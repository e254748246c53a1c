/*
 * Draws the play field each frame from shared level state. It draws a marker at each precomputed
 * sample of every board's track, and each ball at its interpolated distance along its board's
 * track with powerup, freeze and state overlays. It also draws the spaceship with its aim line,
 * loaded shot and flying shots. loadImages must run first to fill the static sprite fields, and
 * every position is the game coordinate times LevelManager.scale plus the public view offset.
 * drawBalls also turns the shooter from left and right input, and drawSprite draws one actor,
 * whole or as a sprite-sheet cell, swapping axes when the level is mirrored.
 */
package bubbles;

import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;
import app.model.GameApp;
import app.model.Rotator;

/**
 * Manages all balls + shooter draw methods.
 */
public final class GameRenderer {

    // View offset in pixels
    public static float offsetX = 0.0f;
    /**
     * Both offsets are truncated to int and added after scaling, so their fractional parts are
     * dropped.
     */
    public static float offsetY = 0.0f;

	// Images of balls
    private static Sprite[] ballImages = new Sprite[6];

    // Images of items fixed on balls
    private static Sprite[] itemImages = new Sprite[Ball.STATE_COUNT];
    /**
     * Overlay drawn on top of a frozen ball that has no active powerup.
     */
    private static Sprite freezeBall;

    // Shooter images
    private static Sprite cannon;
    /**
     * Used both for the shooter's loaded laser and for laser shots in flight.
     */
    private static Sprite laser;

    // Powerup images on ball or flying
    private static Sprite bomb, colorPowerup, freezePowerup, laserPowerup, reversePowerup;
    private static Sprite swapPowerup, uniballPowerup, multiPowerup, moneyPowerup;

    // Path markers
    private static Sprite trackMarker, spaceship;

    // Scratch vectors for render methods
    private static Rotator tmpVector = new Rotator();
    /**
     * Direction of the aim line, refilled from the shooter angle on each call to drawBalls.
     */
    private static Rotator aimDirection = new Rotator();


    // Load all images
    public static void loadImages() {
	    {
	        // load ball images
            ballImages[0] = SpriteCache.getSprite("/gameplay/roll_ball1.png");
            // Ball, shooter and shot colours index this array directly, so any colour that is
            // drawn must lie from 0 to 5.
            ballImages[1] = SpriteCache.getSprite("/gameplay/roll_ball2.png");
            ballImages[2] = SpriteCache.getSprite("/gameplay/roll_ball3.png");
            ballImages[3] = SpriteCache.getSprite("/gameplay/roll_ball4.png");
            ballImages[4] = SpriteCache.getSprite("/gameplay/roll_ball5.png");
            ballImages[5] = SpriteCache.getSprite("/gameplay/roll_ball6.png");

            // Load deco images
	        spaceship = SpriteCache.getSprite("/gameplay/spaceship.png");
	        SpriteCache.getSprite("/gameplay/spaceship_spot.png");
	        trackMarker = SpriteCache.getSprite("/gameplay/track_marker.png");

            // Load image for all possible ball states
            for (int i = 0; i < Ball.STATE_COUNT; ++i) {
                // One overlay per ball state, named from Ball.ANIM_PARAMS. drawBalls indexes it
                // with getAnimState, while the shooter and every shot use state 0.
                itemImages[i] = SpriteCache.getSprite(
		                  "/gameplay/" + Ball.ANIM_PARAMS[i].name);
            }

            // Load shooter images
            cannon = SpriteCache.getSprite("/gameplay/cannon_uni.png");
            // The cannon and laser sprites take the place of the ball image when the shooter or a
            // shot is a uniball or a laser.
            laser = SpriteCache.getSprite("/gameplay/cannon_laser.png");

            // load ball state sprites
            freezeBall = SpriteCache.getSprite("/gameplay/ball_freeze.png");

	        // load items
            bomb = SpriteCache.getSprite("/gameplay/powerup_bomb.png");
            colorPowerup = SpriteCache.getSprite("/gameplay/powerup_color.png");
            freezePowerup = SpriteCache.getSprite("/gameplay/powerup_freeze.png");
            laserPowerup = SpriteCache.getSprite("/gameplay/powerup_laser.png");
            reversePowerup = SpriteCache.getSprite("/gameplay/powerup_reverse.png");
            swapPowerup = SpriteCache.getSprite("/gameplay/powerup_swap.png");
            uniballPowerup = SpriteCache.getSprite("/gameplay/powerup_uniball.png");
            multiPowerup = SpriteCache.getSprite("/gameplay/powerup_multi.png");
            moneyPowerup = SpriteCache.getSprite("/gameplay/powerup_money.png");
	    }
    }

    // Draw full snake
    public static void drawBalls() {
        // Locals reused across both board loops.
        Ball ball;
        Board board;
	    int max;
	    Track track;

        // Draw path markers
	    for (int s = 0; s < LevelManager.boards.size(); ++s) {
			track = ((Board) LevelManager.boards.elementAt(s)).getTrack();
			int sampleCount = track.getSampleCount();
		    for (int i = 0; i < sampleCount; ++i) {
			    // get point in sampled track
			    int pointX = track.getSampleX(i);
			    int pointY = track.getSampleY(i);
			    // Markers are truncated without the 0.5 rounding used for balls. A sample x of 101
			    // at scale 1.5 gives 151, while a ball at the same point gives (int) 152.0 = 152.
			    Renderer.drawImageCentered(trackMarker,
					    (int) (pointX * LevelManager.scale) + (int) offsetX,
					    (int) (pointY * LevelManager.scale) + (int) offsetY);
			}
	    }

	   // draw balls
	    for (int boardIndex = 0; boardIndex < LevelManager.boards.size(); ++boardIndex) {
		board = (Board) LevelManager.boards.elementAt(boardIndex);
		max = board.getBallCount();
		// draw all balls
		for (int i = 0; i < max; ++i) {
			ball = board.getBall(i);

			// Balls at a negative distance are skipped rather than drawn at the track start, where
			// interpolate would clamp them.
			if (ball.distance < 0) continue;

			// ball does not draw itself; its position comes from the board's track
			// Colours of 100 or more are not drawn; lower values index ballImages directly.
			if (ball.color >= 100) continue;
			// Fills the shared tmpVector with the ball's unscaled track position, and every image
			// for this ball is then drawn centred on that point.
			board.getTrack().interpolate(ball.distance, tmpVector);

			// blinking powerup on ball
			if (ball.getActivePowerup() > 0) {
				// With a 500 ms cycle the powerup and its ball appear for the second half only,
				// e.g. playTime 1300 gives 300, which is drawn.
				if ((GameStats.playTime % 500) > 250) {
					// Chooses the powerup image by type. It is drawn first and the ball image is
					// drawn over it; a type matching none of these draws only the ball.
					if (ball.getActivePowerup() == Ball.POW_BOMB) {
						Renderer.drawImageCentered(bomb,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_COLOR) {
						Renderer.drawImageCentered(colorPowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_FREEZE) {
						Renderer.drawImageCentered(freezePowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_LASER) {
						Renderer.drawImageCentered(laserPowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_REVERSE) {
						Renderer.drawImageCentered(reversePowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_SWAP) {
						Renderer.drawImageCentered(swapPowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_UNIBALL) {
						Renderer.drawImageCentered(uniballPowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_MONEY) {
						Renderer.drawImageCentered(moneyPowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					} else if (ball.getActivePowerup() == Ball.POW_MULTI) {
						Renderer.drawImageCentered(multiPowerup,
								(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
								(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
					}
					// standard ball
					Renderer.drawImageCentered(ballImages[ball.color],
							(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
							(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
				}
			} else {
				// standard ball
				Renderer.drawImageCentered(ballImages[ball.color],
						(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
						(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);

				// The freeze overlay is reached only for balls without an active powerup, so a
				// frozen ball carrying a powerup shows no freeze image.
				if (ball.frozen > 0)
					Renderer.drawImageCentered(freezeBall,
							(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
							(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
			}

			// ball item
			Renderer.drawImageCentered(itemImages[ball.getAnimState()],
					(int) (0.5f + tmpVector.offsetX * LevelManager.scale) + (int) offsetX,
					(int) (0.5f + tmpVector.offsetY * LevelManager.scale) + (int) offsetY);
		}
	}

	   // draw spaceship
	    if (LevelManager.shooter != null) {
            // Once the phase has changed or every board is empty, only the spaceship is drawn, with no
            // aim line or shots.
            if (LevelManager.getPhase() > 0 || LevelManager.allCleared() > 0) {

		        // Left and right input is not read in this branch, so the shooter angle does not
		        // change.
		        Renderer.drawImageCentered(spaceship,
				        (int) (LevelManager.shooter.centerX * LevelManager.scale) + (int) offsetX,
				        (int) (LevelManager.shooter.centerY * LevelManager.scale) + (int) offsetY);
            } else {
	            Renderer.drawImageCentered(spaceship,
			            (int) (LevelManager.shooter.centerX * LevelManager.scale) + (int) offsetX,
			            (int) (LevelManager.shooter.centerY * LevelManager.scale) + (int) offsetY);

				// shall we rotate cannon?
				if (GameApp.isLeftHeld()) {
					// Turns 180 degrees per 1000 units of frameDelta, so a frameDelta of 20 gives
					// a step of 3.6. Left wins when both keys are held.
					float angleStep = 180.0f * GameApp.frameDelta / 1000;
					LevelManager.shooter.angle -= angleStep;
					// Angle decreases in this branch, so it wraps below zero.
					if (LevelManager.shooter.angle < 0) {
						// For example, 2.0 minus a 3.6 step gives -1.6, which becomes 358.4.
						LevelManager.shooter.angle += 360;
					}
				} else if (GameApp.isRightHeld()) {
					float angleStep = 180.0f * GameApp.frameDelta / 1000;
					LevelManager.shooter.angle += angleStep;
					// Angle increases in this branch, so it wraps at 360.
					if (LevelManager.shooter.angle >= 360) {
						// For example, 359.0 plus 3.6 gives 362.6, which becomes 2.6.
						LevelManager.shooter.angle -= 360;
					}
				}

		        // aim line
				Rotator.rotate(LevelManager.shooter.angle, aimDirection);
				int px = (int) (LevelManager.shooter.centerX * LevelManager.scale);
				int py = (int) (LevelManager.shooter.centerY * LevelManager.scale);
				// The end point is the scaled centre minus 40 times the direction, so the line
				// points against the rotated vector and its length does not depend on the scale.
				int ex = (int) (px - 40 * aimDirection.offsetX);
				int ey = (int) (py - 40 * aimDirection.offsetY);
				Renderer.setColor(0xFFFFFF);
		        Renderer.drawLine(px + (int) offsetX, py + (int) offsetY,
			        ex + (int) offsetX, ey + (int) offsetY);

		        // main shot
	            if (LevelManager.shooter.isLaser()) {
				    Renderer.drawImageCentered(laser,
						    (int) (LevelManager.shooter.centerX * LevelManager.scale) + (int) offsetX,
						    (int) (LevelManager.shooter.centerY * LevelManager.scale) + (int) offsetY);
                } else if (LevelManager.shooter.isUniball()) {
				    Renderer.drawImageCentered(cannon,
						    (int) (LevelManager.shooter.centerX * LevelManager.scale) + (int) offsetX,
						    (int) (LevelManager.shooter.centerY * LevelManager.scale) + (int) offsetY);
                } else {
				    Renderer.drawImageCentered(ballImages[LevelManager.shooter.currentColor],
						    (int) (LevelManager.shooter.centerX * LevelManager.scale) + (int) offsetX,
						    (int) (LevelManager.shooter.centerY * LevelManager.scale) + (int) offsetY);
                }

			    // State-0 overlay on the loaded shot, as on each flying shot below.
			    Renderer.drawImageCentered(itemImages[0],
					    (int) (LevelManager.shooter.centerX * LevelManager.scale) + (int) offsetX,
					    (int) (LevelManager.shooter.centerY * LevelManager.scale + (int) offsetY));

		        // all active shooters
                for (int i = 0; i < LevelManager.shooter.shots.size(); ++i) {
                    Shot shot = (Shot) LevelManager.shooter.shots.elementAt(i);

                    if (shot.isLaser()) {
		                Renderer.drawImageCentered(laser,
				                (int) (shot.posX * LevelManager.scale) + (int) GameRenderer.offsetX,
				                (int) (shot.posY * LevelManager.scale) + (int) GameRenderer.offsetY);
                    } else if (shot.isUniball()) {
			            Renderer.drawImageCentered(cannon,
					            (int) (shot.posX * LevelManager.scale) + (int) GameRenderer.offsetX,
					            (int) (shot.posY * LevelManager.scale) + (int) GameRenderer.offsetY);
                    } else {
	                    Renderer.drawImageCentered(ballImages[shot.color],
			                    (int) (shot.posX * LevelManager.scale) + (int) GameRenderer.offsetX,
			                    (int) (shot.posY * LevelManager.scale) + (int) GameRenderer.offsetY);
                    }

		            Renderer.drawImageCentered(itemImages[0],
				            (int) (shot.posX * LevelManager.scale) + (int) GameRenderer.offsetX,
				            (int) (shot.posY * LevelManager.scale) + (int) GameRenderer.offsetY);
                }
            }
        }
    }

    // Draw some simple image
    public static void drawSprite(Actor actor) {
	    // Actors with a single frame are drawn as a whole image; otherwise one cell is cut out of
	    // the sprite sheet.
	    if (actor.frameCount == 1) {
			if (LevelManager.mirrored) {
			    // Mirroring swaps the axes and flips around 480: the flipped y becomes the screen
			    // x and x becomes the screen y. For example, posY 100 with baseX 40 gives 480 -
			    // 120 = 360 as the screen x.
			    float tmpX = actor.posX + actor.baseY / 2;
			    float tmpY = actor.posY + actor.baseX / 2;
			    tmpY = 480.0f - tmpY;

				Renderer.drawFrame(actor.texture,
						(int) (tmpY * LevelManager.scale) + (int) offsetX,
						(int) (tmpX * LevelManager.scale) + (int) offsetY);
		    } else {
			    float tmpX = actor.posX + actor.baseY / 2;
			    float tmpY = actor.posY + actor.baseX / 2;

				Renderer.drawImageCentered(actor.texture,
						(int) (tmpX * LevelManager.scale) + (int) offsetX,
						(int) (tmpY * LevelManager.scale) + (int) offsetY);
		    }
	    } else {
		    // Cells are read row by row. frameIndex 7 with 3 columns and 32-pixel cells gives srcX
		    // = 1 * 32 = 32 and row 2, so srcY = 2 * texHeight.
		    int srcX = (actor.frameIndex % actor.columns) * actor.texWidth;
		    int srcY = (actor.frameIndex / actor.columns) * actor.texHeight;

			if (LevelManager.mirrored) {
				// transformed image
			    float tmpX = actor.posX + actor.baseY / 2;
			    float tmpY = actor.posY + actor.baseX / 2;
			    tmpY = 480.0f - tmpY;

				// Uses the swapped, flipped placement from the single-frame case, with a different
				// transform argument from the standard branch, which passes 0.
				Renderer.drawImageRegion(actor.texture,
						srcX, srcY, actor.texWidth, actor.texHeight,
						4,
						(int) (tmpY * LevelManager.scale) + (int) offsetX,
						(int) (tmpX * LevelManager.scale) + (int) offsetY,
						3);
		    } else {
				// standard
			    float tmpX = actor.posX + actor.baseY / 2;
			    float tmpY = actor.posY + actor.baseX / 2;

				Renderer.drawImageRegion(actor.texture,
						srcX, srcY, actor.texWidth, actor.texHeight,
						0,
						(int) (tmpX * LevelManager.scale) + (int) offsetX,
						(int) (tmpY * LevelManager.scale) + (int) offsetY,
						3);
		    }
	    }
    }
}
