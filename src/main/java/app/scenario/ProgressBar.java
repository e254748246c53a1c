/*
 * Survival meter: value starts at 100, drains on every update at a rate that grows with elapsed
 * time, and is refilled by addProgress up to 100. isEmpty reports when it reaches zero. init must
 * run before update, which reads the fill sprite. barWidth is the static fill width drawn for it.
 */
package app.scenario;

import app.image.ImageCache;
import app.image.SpriteImage;

public final class ProgressBar {
    private static float baseRate;
    private static float timeFactor;
    private float value;
    private int elapsed;
    public static SpriteImage[] barSprites;
    public static int barWidth;

    static {
        baseRate = 2.0f;
        timeFactor = 1.0f;
        ProgressBar.barSprites = new SpriteImage[2];
        ProgressBar.barWidth = 0;
    }

    public final void init() {
        this.value = 100.0f;
        this.elapsed = 0;
        ProgressBar.barSprites[0] = ImageCache.getImage("/menu/survival_bar_bg.png");
        ProgressBar.barSprites[1] = ImageCache.getImage("/menu/survival_bar_fill.png");
        ProgressBar.barWidth = ProgressBar.barSprites[1].getWidth();
    }

    public final void update(int delta) {
        this.elapsed += delta;
        float rate;
        // Rate is 2 units per second plus 1 more for each minute elapsed. Example: at 30 s the
        // rate is 2.5, so a 100 ms delta drains 0.25.
        rate = baseRate + (float)this.elapsed / 60000.0f * timeFactor;
        this.value -= rate * (float)delta / 1000.0f;
        // Example: value 50 with a 200 px fill sprite gives a barWidth of 100.
        ProgressBar.barWidth = (int)(this.value / 100.0f * (float)ProgressBar.barSprites[1].getWidth());
    }

    public final void addProgress(float amount) {
        this.value += 2.0f;
        if (this.value > 100.0f) {
            this.value = 100.0f;
        }
    }

    public final boolean isEmpty() {
        return this.value <= 0.0f;
    }
}
