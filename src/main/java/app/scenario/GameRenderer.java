package app.scenario;

import app.engine.GameMain;
import app.engine.Vec2;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;

// Static rendering for game scene.
// Draws aim indicator, balls, shooter, borders, effects and animated objects.
public final class GameRenderer {

    private static Vec2 tmpPoint;
    private static SpriteImage[] ballImages;
    public static SpriteImage[][] borderImages;
    private static SpriteImage shipImage;
    private static SpriteImage[] aimImages;
    public static float offsetX;
    public static float offsetY;
    private static float aimLength;
    private static int aimDotCount;
    private static float aimDotSpacing;
    private static float boardOffsetY;
    private static float aimPhase;

    static {
        // aimLength is half the screen height and is used as the length of the aim line in
        // screen pixels.
        GameRenderer.aimLength = GameMain.screenHeight / 2;
        GameRenderer.aimDotCount = 5;
        GameRenderer.aimDotSpacing = 200.0f;
        GameRenderer.boardOffsetY = 0.0f;
        GameRenderer.offsetX = 0.0f;
        GameRenderer.offsetY = 0.0f;
        GameRenderer.ballImages = new SpriteImage[12];
        GameRenderer.borderImages = new SpriteImage[3][3];
        GameRenderer.aimImages = new SpriteImage[6];
        tmpPoint = new Vec2();
        aimPhase = 0.0f;
    }

    // Load all sprite resources.
    public static void loadImages() {
        ImageCache.getImage("/gameplay/marker.png");

        ballImages[0] = ImageCache.getImage("/gameplay/roll_ball1.png");
        ballImages[1] = ImageCache.getImage("/gameplay/roll_ball2.png");
        ballImages[2] = ImageCache.getImage("/gameplay/roll_ball3.png");
        ballImages[3] = ImageCache.getImage("/gameplay/roll_ball4.png");
        ballImages[4] = ImageCache.getImage("/gameplay/roll_ball5.png");
        ballImages[5] = ImageCache.getImage("/gameplay/roll_ball6.png");
        ballImages[6] = ImageCache.getImage("/gameplay/bomb_ball.png");
        ballImages[7] = ImageCache.getImage("/gameplay/time_ball.png");
        ballImages[8] = ImageCache.getImage("/gameplay/rainbow_ball.png");
        ballImages[9] = ImageCache.getImage("/gameplay/fire_ball.png");
        ballImages[10] = ImageCache.getImage("/gameplay/wall_ball.png");
        ballImages[11] = ImageCache.getImage("/gameplay/item_ball.png");

        shipImage = ImageCache.getImage("/gameplay/spaceship.png");

        for (int level = 0; level < borderImages.length; level++) {
            borderImages[level][0] = ImageCache.getImage("/gameplay/border" + (level + 1) + "_left.png");
            borderImages[level][1] = ImageCache.getImage("/gameplay/border" + (level + 1) + "_right.png");
            borderImages[level][2] = ImageCache.getImage("/gameplay/border" + (level + 1) + "_top.png");
        }

        aimImages[0] = ImageCache.getSharedImage("/gameplay/hud_aim_1.png");
        aimImages[1] = ImageCache.getSharedImage("/gameplay/hud_aim_2.png");
        aimImages[2] = ImageCache.getSharedImage("/gameplay/hud_aim_3.png");
        aimImages[3] = ImageCache.getSharedImage("/gameplay/hud_aim_4.png");
        aimImages[4] = ImageCache.getSharedImage("/gameplay/hud_aim_5.png");
        aimImages[5] = ImageCache.getSharedImage("/gameplay/hud_aim_6.png");
    }

    // Draws rotating aim indicator with directional dots and shooter.
    public static void drawAim() {
        // Guard: Return early if shooter doesn't exist yet.
        if (GameController.ship == null) {
            return;
        }

        float rotationAngle;

        // Rotate aim left while the first action is held.
        if (GameMain.isLeftHeld()) {
            // The aim turns at 90 degrees per second, and stops once the angle passes 75 degrees
            // either way; a single step may overshoot that limit slightly.
            rotationAngle = 180.0f * GameMain.frameDelta / 2000.0f;
            if (!(GameController.ship.angle < -75.0f)) {
                GameController.ship.angle -= rotationAngle;
            }
        }
        // Rotate aim right while the second action is held.
        else if (GameMain.isRightHeld()) {
            rotationAngle = 180.0f * GameMain.frameDelta / 2000.0f;
            if (!(GameController.ship.angle > 75.0f)) {
                GameController.ship.angle += rotationAngle;
            }
        }

        // Compute aim direction vector.
        Vec2.rotate(GameController.ship.angle, tmpPoint);

        // Scale to screen coordinates.
        int shipScreenX = (int) (GameController.ship.x * GameController.scale);
        // The ship position is scaled first; the screen offsets are added only inside the
        // input-enabled branch, and only to the dot coordinates.
        int shipScreenY = (int) ((GameController.ship.y + GameRenderer.boardOffsetY) * GameController.scale);
        int aimEndX = (int) (shipScreenX - GameRenderer.aimLength * tmpPoint.x);
        int aimEndY = (int) (shipScreenY - GameRenderer.aimLength * tmpPoint.y);

        // Draw aim dots if input enabled.
        if (!GameMain.touchScreen) {
            shipScreenX += (int) GameRenderer.offsetX;
            shipScreenY += (int) GameRenderer.offsetY;
            aimEndX += (int) GameRenderer.offsetX;
            aimEndY += (int) GameRenderer.offsetY;

            int startX = shipScreenX;
            int startY = shipScreenY;
            int endX = aimEndX;
            int endY = aimEndY;

            // Calculate direction and distance.
            float dirX = endX - startX;
            float dirY = endY - startY;
            float distance;
            // If the aim line has zero length, this division yields NaN directions.
            dirX /= (distance = (float) Math.sqrt(dirX * dirX + dirY * dirY));
            dirY /= distance;

            GraphicsHelper.setColor(16777215);

            // Advance the aim animation phase.
            GameRenderer.aimPhase += GameMain.frameDelta / GameRenderer.aimDotSpacing;

            // Draw evenly spaced aim dots along the aim line.
            for (int arrowIdx = 0; arrowIdx < GameRenderer.aimDotCount - 1; arrowIdx++) {
                int arrowX = (int) (startX + dirX * distance * arrowIdx / GameRenderer.aimDotCount);
                int arrowY = (int) (startY + dirY * distance * arrowIdx / GameRenderer.aimDotCount);

                // Select image based on shooter's current ball color.
                GraphicsHelper.drawImage(GameRenderer.aimImages[GameController.ship.color - 1], arrowX, arrowY, 3);
            }
        }

        // Draw the ball held below the shooter.
        float nextBallX = GameController.ship.x;
        float nextBallY = GameController.ship.y + GameRenderer.boardOffsetY + 2.0f * PlayField.cellRadius;
        char nextBallColor = GameController.ship.color;

        // Show the next color when nextColorObject exists and shotObject's trigger time is negative.
        if (GameController.nextColorObject != null && GameController.shotObject != null && GameController.shotObject.triggerTime < 0) {
            nextBallColor = GameController.ship.nextColor;
        }

        // Indexes 0-11 of ballImages match colors 1-12; offsets are truncated to int separately
        // from the scaled position.
        GraphicsHelper.drawImageCentered(GameRenderer.ballImages[nextBallColor - 1], (int) (nextBallX * GameController.scale) + (int) GameRenderer.offsetX, (int) (nextBallY * GameController.scale) + (int) GameRenderer.offsetY);

        // Draw shooter sprite.
        GraphicsHelper.drawImageCentered(GameRenderer.shipImage, (int) (GameController.ship.x * GameController.scale) + (int) GameRenderer.offsetX, (int) ((GameController.ship.y + GameRenderer.boardOffsetY + PlayField.cellRadius) * GameController.scale) + (int) GameRenderer.offsetY);

        // Draw the current ball above the shooter while shotObject has a negative trigger time.
        if (GameController.shotObject != null && GameController.shotObject.triggerTime < 0) {
            GraphicsHelper.drawImageCentered(GameRenderer.ballImages[GameController.ship.color - 1], (int) (GameController.ship.x * GameController.scale) + (int) GameRenderer.offsetX, (int) ((GameController.ship.y + GameRenderer.boardOffsetY - PlayField.cellRadius) * GameController.scale) + (int) GameRenderer.offsetY);
        }

        // Draw all active projectiles (balls in flight).
        for (int projIdx = 0; projIdx < GameController.ship.projectiles.size(); projIdx++) {
            Projectile projectile = (Projectile) GameController.ship.projectiles.elementAt(projIdx);
            GraphicsHelper.drawImageCentered(GameRenderer.ballImages[projectile.color - 1], (int) (projectile.x * GameController.scale) + (int) GameRenderer.offsetX, (int) ((projectile.y + GameRenderer.boardOffsetY) * GameController.scale) + (int) GameRenderer.offsetY);
        }
    }

    // Draws left, right, and top border sprites for current level.
    public static void drawBorders() {
        // The numbers are the anchor flags used by GraphicsHelper.drawImage. The bottom corners
        // are anchored to the screen edges, and the top border is anchored at the top center.
        GraphicsHelper.drawImage(GameRenderer.borderImages[GameController.level - 1][0], 0, GameMain.screenHeight, 36);
        GraphicsHelper.drawImage(GameRenderer.borderImages[GameController.level - 1][1], GameMain.screenWidth, GameMain.screenHeight, 40);
        GraphicsHelper.drawImage(GameRenderer.borderImages[GameController.level - 1][2], GameMain.screenWidth / 2, 0, 17);
    }

    // Draw a ball of the given color at a board position.
    public static void drawBallAt(char color, float x, float y) {
        GraphicsHelper.drawImageCentered(GameRenderer.ballImages[color - 1], (int) (0.5f + x * GameController.scale) + (int) GameRenderer.offsetX, (int) (0.5f + (y + GameRenderer.boardOffsetY) * GameController.scale) + (int) GameRenderer.offsetY);
    }

    // Draw animated effect sprite at position.
    public static void drawEffect(final HitEffect hitEffect, final float x, final float y) {
        SpriteImage spriteImage = HitEffect.frames[hitEffect.type][hitEffect.frame];
        // Frames that failed to load are null and are skipped; the frame index relies on update
        // having clamped it to the array length.
        if (spriteImage != null) {
            int screenX = (int)(0.5f + x * GameController.scale) + (int) GameRenderer.offsetX;
            int screenY = (int)(0.5f + (y + GameRenderer.boardOffsetY) * GameController.scale) + (int) GameRenderer.offsetY;

            // Combo overlays (types 4-7): clamp to screen bounds
            if (hitEffect.type >= 4 && hitEffect.type <= 7) {
                // Clamp X position to ensure the overlay stays fully visible horizontally
                if (screenX < spriteImage.getWidth() / 2) {
                    screenX = spriteImage.getWidth() / 2;
                } else if (screenX > GameMain.screenWidth - spriteImage.getWidth() / 2) {
                    screenX = GameMain.screenWidth - spriteImage.getWidth() / 2;
                }
                GraphicsHelper.drawImageCentered(spriteImage, screenX, screenY);
            } else {
                // Other effect types are drawn without clamping
                GraphicsHelper.drawImageCentered(spriteImage, screenX, screenY);
            }
        }
    }

    // Draw image centered at position, clamped horizontally to the screen.
    public static void drawImageAt(final SpriteImage spriteImage, final float x, final float y) {
        int screenX = (int)(0.5f + x * GameController.scale) + (int) GameRenderer.offsetX;
        // The left clamp is applied first, so on a screen narrower than the image, the right clamp
        // wins.
        if (screenX < spriteImage.getWidth() / 2) {
            screenX = spriteImage.getWidth() / 2;
        }
        if (screenX > GameMain.screenWidth - spriteImage.getWidth() / 2) {
            screenX = GameMain.screenWidth - spriteImage.getWidth() / 2;
        }
        GraphicsHelper.drawImage(spriteImage, screenX, (int)(0.5f + (y + GameRenderer.boardOffsetY) * GameController.scale) + (int) GameRenderer.offsetY, 3);
    }

    // Draw animated sprite with optional transform for portrait/landscape modes.
    public static void drawSprite(AnimatedObject obj) {
        if (!obj.visible) {
            return;
        }

        // Static sprite (single frame).
        if (obj.frameCount == 1) {
            // Landscape mode: coordinates swapped.
            if (GameController.landscape) {
                // The landscape drawing swaps the axes: the y position is mirrored against 480 and
                // becomes the screen x, and x becomes the screen y.
                float rotatedX = obj.posX + obj.width / 2;
                float rotatedY = obj.posY + obj.height / 2;
                GraphicsHelper.drawImageAnchored(obj.sprites[0], (int) ((480.0f - rotatedY) * GameController.scale) + (int) GameRenderer.offsetX, (int) (rotatedX * GameController.scale) + (int) GameRenderer.offsetY);
                return;
            }

            // Portrait mode: center-aligned rendering.
            if (obj.sprites[0] != null) {
                float spriteRenderX = obj.posX + obj.width / 2;
                float spriteRenderY = obj.posY + obj.height / 2;
                GraphicsHelper.drawImageCentered(obj.sprites[0], (int) (spriteRenderX * GameController.scale) + (int) GameRenderer.offsetX, (int) (spriteRenderY * GameController.scale) + (int) GameRenderer.offsetY);
            }
        }
        // Animated sprite (spritesheet).
        else {
            // Get sprite frame source rectangle.
            int srcX = obj.currentFrame % obj.columns * obj.frameWidth;
            int srcY = obj.currentFrame / obj.columns * obj.frameHeight;

            // Landscape mode: coordinates swapped, drawn with transform 4.
            if (GameController.landscape) {
                float flipRenderX = obj.posX + obj.width / 2;
                float flipRenderY = obj.posY + obj.height / 2;
                GraphicsHelper.drawImageRegion(obj.sprites[0], srcX, srcY, obj.frameWidth, obj.frameHeight, 4, (int) ((480.0f - flipRenderY) * GameController.scale) + (int) GameRenderer.offsetX, (int) (flipRenderX * GameController.scale) + (int) GameRenderer.offsetY, 3);
                return;
            }

            // Portrait mode: center-aligned rendering with frame clipping.
            float portraitRenderX = obj.posX + obj.width / 2;
            float portraitRenderY = obj.posY + obj.height / 2;
            GraphicsHelper.drawImageRegion(obj.sprites[0], srcX, srcY, obj.frameWidth, obj.frameHeight, 0, (int) (portraitRenderX * GameController.scale) + (int) GameRenderer.offsetX, (int) (portraitRenderY * GameController.scale) + (int) GameRenderer.offsetY, 3);
        }
    }

}
