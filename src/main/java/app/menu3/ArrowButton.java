/*
 * A menu button drawn with one of two sprites that bobs up and down over time. Its bounds are
 * padded by the wobble amplitude above and below, so the moving sprite stays inside the area that
 * contains() tests. draw takes the wobble phase from the owner screen's elapsed time, so setOwner
 * must be called before the first draw.
 */
package app.menu3;

import app.model.TextUtil;
import javax.microedition.lcdui.Graphics;
import sprite.Renderer;
import sprite.Sprite;

public final class ArrowButton extends MenuItem {

    private int wobbleAmplitude = 3;
    /**
     * Multiplies the sine offset. A value of -1 makes this button bob in opposite phase to one set
     * to 1.
     */
    private float wobbleScale = 1.0f;

    public ArrowButton() {
        super();
    }

    public final void setWobbleScale(float wobbleScale) {
        this.wobbleScale = wobbleScale;
    }

    public ArrowButton(int x, int y, Sprite normalImage, Sprite selImage, int itemId) {
        super();
        this.itemId = itemId;
        // The bounds start one amplitude above the sprite's resting y. For example, y 50 gives top
        // 47, and bottom adds the sprite height plus 6.
        this.top = y - this.wobbleAmplitude;
        this.left = x;

        if ((normalImage != null) && (selImage != null)) {
            images = new Sprite[2];
            images[0] = normalImage;
            images[1] = selImage;
            bottom = top + images[0].getHeight() + 2 * this.wobbleAmplitude;
            right = left + images[0].getWidth();
        } else {
            images = null;
            bottom = top + 10 + 2 * this.wobbleAmplitude;
            right = left + 10;
        }

        this.itemId = itemId;
        selected = false;
        visible = true;
        enabled = true;
    }

    /**
     * Keeps the padded height and subtracts the amplitude again, so callers pass the resting
     * sprite y just as they do to the constructor.
     */
    public final void setTop(int top) {
        int h = this.bottom - this.top;
        this.top = top - this.wobbleAmplitude;
        this.bottom = this.top + h;
    }

    public final void draw() {
        if (visible == true) {
            // At scale 1 the offset runs from -3 to 3 pixels, and the argument 5 × elapsed repeats
            // every 2π/5, about 1.26 units of elapsed time.
            int wobbleOffset = (int) (wobbleScale * wobbleAmplitude * Math.sin(5.0f * this.owner.getElapsed()));
            // Adding the amplitude back gives the resting y; with top 47 the sprite is drawn at 50
            // plus the offset.
            int y = top + wobbleAmplitude + wobbleOffset;

            // images is null when the constructor received null sprites; then only the label is
            // drawn.
            if (!selected && (images != null) && (images[0] != null)) {
                Renderer.drawImage(images[0], left, y, Graphics.LEFT | Graphics.TOP);
            } else {
                if (selected && (images != null) && (images[1] != null)) {
                    Renderer.drawImage(images[1], left, y, Graphics.LEFT | Graphics.TOP);
                }
            }

            if (label != null && label.length() > 0) {
                // The label is centred between the drawn y and the padded bottom, so it moves with
                // the sprite.
                TextUtil.drawText(label, (left + right) / 2, (y + bottom) / 2, Graphics.VCENTER | Graphics.HCENTER, labelFontId);
            }
        }
    }
}
