/*
 * Fills the screen with a colour and draws a centred splash image. A key release, a pointer
 * release or a total advance time above 9.0 moves frameIndex to the next image. With only one
 * image loaded, the first such event passes the end: it releases the sprite, sets handled, clears
 * the current screen and asks GameApp for the loading screen. The key, pointer and timer paths
 * repeat the same steps.
 */
package app.menu2;

import app.menu3.Screen;
import app.model.Effect;
import app.model.GameApp;
import app.model.KeyEvent;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

/**
 * Shows the splash images one after another before the loading screen.
 * A key release, a tap or a timeout advances to the next image; after the
 * last one the loading screen is shown.
 */
public final class SplashScreen extends Screen {

    private int frameIndex;
    /**
     * Holds one image, so frameIndex 0 is the only valid frame.
     */
    private Sprite[] images = new Sprite[1];
    private int[] colors = new int[] { 0xffffffff, 0xffffffff, 0xffffffff };
    /**
     * deltaTime summed since the current image appeared; each advance to the next image sets it
     * back to 0.
     */
    private float imageElapsed = 0.0f;

    public SplashScreen() {
        images[0] = SpriteCache.getSprite("/menu/splash_1.png");
        imageElapsed = 0.0f;
        frameIndex = 0;
    }

    public final void tick() {
        // nothing
    }

    public final void render() {
        Renderer.setColor(colors[frameIndex]);
        Renderer.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
        if (images[frameIndex] != null)
            Renderer.drawImage(images[frameIndex], GameApp.screenWidth / 2, GameApp.screenHeight / 2, 3);
    }

    public final boolean handleKey(KeyEvent key) {
        // Only a released key advances
        if (key.pressed == true)
            return true;
        else {
            imageElapsed = 0.0f;
            frameIndex++;
            if (frameIndex >= images.length) {
                handled = true;
                if (images[0] != null) {
                    SpriteCache.releaseSprite(images[0]);
                }
                Screen.setCurrent(null);
                GameApp.showLoadingScreen();
            }
            return true;
        }
    }

    public final boolean handlePointer(Effect pointerEvent) {
        if (pointerEvent.released == true) {
            imageElapsed = 0.0f;
            frameIndex++;
            if (frameIndex >= images.length) {
                handled = true;
                if (images[0] != null) {
                    SpriteCache.releaseSprite(images[0]);
                }
                Screen.setCurrent(null);
                GameApp.showLoadingScreen();
            }
            return true;
        }
        // Pointer events that are not releases are passed on unhandled.
        return false;
    }

    public final void advance(float deltaTime) {
        imageElapsed = imageElapsed + deltaTime;

        // The timeout is 9.0 in the same units as deltaTime.
        if (imageElapsed > 9.0f) {
            imageElapsed = 0.0f;
            frameIndex++;
            if (frameIndex >= images.length) {
                handled = true;
                if (images[0] != null) {
                    SpriteCache.releaseSprite(images[0]);
                }
                Screen.setCurrent(null);
                GameApp.showLoadingScreen();
            }
        }
    }
}
