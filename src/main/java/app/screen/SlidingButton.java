/*
 * A button whose icon and text slide left and right on a sine of the owning screen's elapsed time;
 * the owning screen must be set with setScreen before draw. Its box is widened by twice the slide
 * range so the whole travel fits inside it.
 */
package app.screen;

import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.SpriteImage;

public final class SlidingButton extends Button {

    private int slideRange;
    private float slideAmplitude;

    public SlidingButton() {
        this.slideRange = 5;
        this.slideAmplitude = 1.0f;
    }

    public final void setAmplitude(float slideAmplitude) {
        this.slideAmplitude = slideAmplitude;
    }

    public SlidingButton(final int left, final int top, final SpriteImage normalIcon,
            final SpriteImage selectedIcon, final int id) {
        this.slideRange = 5;
        this.slideAmplitude = 1.0f;
        this.id = id;
        this.top = top;
        // With left 40, an icon 30 wide and range 5, the box runs from 35 to 75 and the icon's
        // left edge swings between 35 and 45.
        this.left = left - this.slideRange;
        if (normalIcon != null && selectedIcon != null) {
            this.icons = new SpriteImage[2];
            this.icons[0] = normalIcon;
            this.icons[1] = selectedIcon;
            bottom = this.top + this.icons[0].getHeight();
            this.right = this.left + this.icons[0].getWidth() + 2 * this.slideRange;
        } else {
            this.icons = null;
            this.bottom = this.top + 10;
            this.right = this.left + 10 + 2 * this.slideRange;
        }
        this.id = id;
        this.selected = false;
        this.visible = true;
        this.active = true;
    }

    public final void setTop(final int top) {
        // The top is used as given, without the shift the bouncing button applies, since only the
        // horizontal position moves.
        final int height = this.bottom - this.top;
        this.top = top;
        this.bottom = this.top + height;
    }

    public final void draw() {
        if (!this.visible) {
            return;
        }
        // horizontal slide driven by the screen's elapsed time
        final int offset = (int) (this.slideAmplitude * this.slideRange
                * Math.sin(5.0f * this.screen.getElapsed()));
        // A negative amplitude swings in opposite phase; the text centre follows the icon's moving
        // left edge but keeps the fixed right edge.
        final int drawLeft = this.left + this.slideRange + offset;
        // a button built without icons draws only its text
        if (this.icons != null && !this.selected && this.icons[0] != null) {
            GraphicsHelper.drawImage(this.icons[0], drawLeft, this.top, 20);
        } else if (this.icons != null && this.selected && this.icons[1] != null) {
            GraphicsHelper.drawImage(this.icons[1], drawLeft, this.top, 20);
        }
        if (this.text != null && this.text.length() > 0) {
            TextWrapper.drawText(this.text, (drawLeft + this.right) / 2, (this.top
                    + this.bottom) / 2, 3, this.fontIndex);
        }
    }
}
