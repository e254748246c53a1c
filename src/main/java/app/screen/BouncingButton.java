/*
 * A button whose icon and text bob up and down on a sine of the owning screen's elapsed time, used
 * for the list arrows. setScreen must be called before draw, since draw reads the screen's elapsed
 * time. The box is widened vertically by the bounce range so the whole travel stays inside it.
 */
package app.screen;

import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.SpriteImage;

public final class BouncingButton extends Button {

    private int bounceRange;
    private float bounceAmplitude;

    public BouncingButton() {
        this.bounceRange = 3;
        this.bounceAmplitude = 1.0f;
    }

    public final void setAmplitude(float bounceAmplitude) {
        this.bounceAmplitude = bounceAmplitude;
    }

    public BouncingButton(final int left, final int top, final SpriteImage normalIcon,
            final SpriteImage selectedIcon, final int id) {
        this.bounceRange = 3;
        this.bounceAmplitude = 1.0f;
        this.id = id;
        // With top 50, an icon 20 high and range 3, the box runs from 47 to 76, while at the
        // bounce extremes the icon spans 47 to 67 or 53 to 73.
        this.top = top - this.bounceRange;
        this.left = left;
        if (normalIcon != null && selectedIcon != null) {
            this.icons = new SpriteImage[2];
            this.icons[0] = normalIcon;
            this.icons[1] = selectedIcon;
            bottom = top + this.icons[0].getHeight() + 2 * this.bounceRange;
            right = left + this.icons[0].getWidth();
        } else {
            this.icons = null;
            this.bottom = this.top + 10 + 2 * this.bounceRange;
            this.right = this.left + 10;
        }
        this.id = id;
        this.selected = false;
        this.visible = true;
        this.active = true;
    }

    public final void setTop(final int top) {
        final int height = this.bottom - this.top;
        // Keeps the same shift as the constructor, so the given top stays the rest position of the
        // icon.
        this.top = top - this.bounceRange;
        this.bottom = this.top + height;
    }

    public final void draw() {
        if (!this.visible) {
            return;
        }
        // vertical bounce driven by the screen's elapsed time
        final int offset = (int) (this.bounceAmplitude * this.bounceRange
                * Math.sin(5.0f * this.screen.getElapsed()));
        // The offset spans minus to plus range times amplitude; a negative amplitude bounces in
        // opposite phase, as the down arrows use.
        final int drawTop = this.top + this.bounceRange + offset;
        // a button built without icons draws only its text
        if (this.icons != null && !this.selected && this.icons[0] != null) {
            GraphicsHelper.drawImage(this.icons[0], this.left, drawTop, 20);
        } else if (this.icons != null && this.selected && this.icons[1] != null) {
            GraphicsHelper.drawImage(this.icons[1], this.left, drawTop, 20);
        }
        if (this.text != null && this.text.length() > 0) {
            TextWrapper.drawText(this.text, (this.left + this.right) / 2, (drawTop
                    + this.bottom) / 2, 3, this.fontIndex);
        }
    }
}
