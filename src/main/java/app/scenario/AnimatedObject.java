/*
 * One scenery sprite, built by ObjectLayer from a template, that can drift sideways with
 * wrap-around and animate frames from a sprite sheet. It animates either in a loop or, when
 * triggerFrame is 0 or more, as a one-shot play. update() advances movement and frame by
 * GameController.frameTime, then draws itself through GameRenderer.drawSprite unless the looping
 * frame falls in the pause range.
 */
package app.scenario;

import app.image.SpriteImage;

public final class AnimatedObject {
    public int width;
    public int height;
    public SpriteImage[] sprites;
    public int frameWidth;
    public int frameHeight;
    public int posX;
    public int posY;
    public String[] labels;
    public int zOrder;
    public int frameCount = 1;
    public int columns = 1;
    public int rows = 1;
    public int frameDuration = 40;
    public int frameOffset = 0;
    public int frameStart = 0;
    public int elapsedTime = 0;
    public int currentFrame = 0;
    public int loopCount = 0;
    public float speed = 0.0f;
    // The part of a unit moved but not yet added to posX.
    private float moveFraction = 0.0f;
    public int triggerFrame = -1;
    public int triggerTime = -1;
    public boolean visible = true;

    public final void update() {
        if (this.speed != 0.0f) {
            // Example: speed 30 and a 50 ms frame give a step of 1.5, so posX gains 1 and 0.5 is
            // kept; the next frame adds 2.0, so posX gains 2 and nothing is kept.
            float step = this.speed * (float) GameController.frameTime / 1000.0f;
            this.moveFraction += step;
            this.posX += (int) this.moveFraction;
            this.moveFraction -= (int) this.moveFraction;
            // Objects leaving past 580 wrap around to -width, and objects leaving on the left
            // wrap to 580, 100 units beyond -width.
            if (step > 0.0f && this.posX > 580) {
                this.posX = -this.width;
            } else if (step < 0.0f && this.posX < -this.width - 100) {
                this.posX = 580;
            }
        }
        if (this.frameCount > 1) {
            // Triggered mode: while triggerTime is negative frame 0 is shown. From 0 upward it
            // plays through once; at the end a zero loopCount returns to frame 0 with triggerTime
            // -1, and a nonzero one holds the last frame.
            if (this.triggerFrame >= 0) {
                if (this.triggerTime < 0) {
                    this.currentFrame = 0;
                } else {
                    this.triggerTime += GameController.frameTime;
                    this.currentFrame = this.triggerTime / this.frameDuration;
                    if (this.currentFrame >= this.frameCount) {
                        if (this.loopCount == 0) {
                            this.currentFrame = 0;
                            this.triggerTime = -1;
                        } else {
                            this.currentFrame = this.frameCount - 1;
                        }
                    }
                }
            } else {
                this.elapsedTime += GameController.frameTime;
                this.currentFrame = this.elapsedTime / this.frameDuration;
                this.currentFrame += this.frameStart;
                // Example: elapsed 100 ms, duration 40, start 1, 4 frames, offset 2: (2 + 1) % 6 =
                // 3 is drawn; at 130 ms the frame is 4, so nothing is drawn.
                this.currentFrame %= this.frameCount + this.frameOffset;
                // frames past the sprite sheet act as a pause: nothing is drawn
                if (this.currentFrame >= this.frameCount) {
                    return;
                }
            }
        }
        GameRenderer.drawSprite(this);
    }


}
