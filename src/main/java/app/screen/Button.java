/*
 * A rectangular on-screen control with up to three state icons (normal, selected, inactive) and
 * optional centred text, identified by an integer id. Its box comes from the normal icon's size or
 * a 10 by 10 default; contains tests a point against it only for visible, active buttons, and draw
 * picks the icon from the active and selected states.
 */
package app.screen;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.SpriteImage;

public class Button {

    /**
     * top, left, bottom and right form the hit box; subclasses widen it beyond the icon to fit
     * their animated drawing.
     */
    protected int top;
    protected int left;
    protected int bottom;
    protected int right;
    protected boolean blinking;
    protected String text;
    protected int fontIndex;
    protected int id;
    protected boolean active;
    protected boolean visible;
    protected boolean selected;
    protected boolean focused;
    protected Screen screen;
    /**
     * Index 0 is normal, 1 selected and 2 inactive; the array is null when the constructor did not
     * get every icon it needs.
     */
    protected SpriteImage[] icons;
    protected SpriteImage spare;

    public final void setScreen(final Screen screen) {
        this.screen = screen;
    }

    public Button() {
        this.blinking = false;
        this.text = null;
        this.fontIndex = 0;
        this.screen = null;
        this.icons = null;
        this.spare = null;
        this.selected = false;
        this.focused = false;
        this.visible = true;
        this.active = true;
    }

    public Button(final int left, final int top, final SpriteImage normalIcon,
            final SpriteImage selectedIcon, final SpriteImage disabledIcon,
            final int id) {
        this.blinking = false;
        this.text = null;
        this.fontIndex = 0;
        this.screen = null;
        this.icons = null;
        this.spare = null;
        this.id = id;
        this.top = top;
        this.left = left;
        // All three icons are required; if any is missing no icon is kept and the box is 10 by 10
        // from the given corner.
        if (normalIcon != null && selectedIcon != null && disabledIcon != null) {
            this.icons = new SpriteImage[3];
            this.icons[0] = normalIcon;
            this.icons[1] = selectedIcon;
            this.icons[2] = disabledIcon;
            this.bottom = this.top + this.icons[0].getHeight();
            this.right = this.left + this.icons[0].getWidth();
        } else {
            this.icons = null;
            this.bottom = this.top + 10;
            this.right = this.left + 10;
        }
        this.id = id;
        this.selected = false;
        this.visible = true;
        this.active = true;
    }

    public final void setBlinking(final boolean blinking) {
        this.blinking = blinking;
    }

    public void setTop(final int top) {
        // Moves the box vertically while keeping its height: top 10 and bottom 40 moved to 100
        // give bottom 130.
        final int height = this.bottom - this.top;
        this.top = top;
        this.bottom = this.top + height;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    /**
     * The argument is always overridden, so the font index is always reset to 0.
     */
    public final void resetFontIndex(int fontIndex) {
        fontIndex = 0;
        this.fontIndex = fontIndex;
    }

    public final int getId() {
        return this.id;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setFocused(final boolean focused) {
        this.focused = false;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public void draw() {
        if (!this.visible) {
            return;
        }
        // a button built without all three icons draws only its text
        if (this.icons == null) {
        } else if (!this.active) {
            // An inactive button shows only its disabled icon, whatever its selection state.
            if (this.icons[2] != null) {
                GraphicsHelper.drawImage(this.icons[2], this.left, this.top, 20);
            }
        } else if (!this.selected && this.icons[0] != null) {
            GraphicsHelper.drawImage(this.icons[0], this.left, this.top, 20);
        } else if (this.selected && this.icons[1] != null) {
            GraphicsHelper.drawImage(this.icons[1], this.left, this.top, 20);
        }
        // blinking text is shown for half of every 700 ms
        if (this.text != null && this.text.length() > 0
                && (!this.blinking || GameMain.now() % 700L < 350L)) {
            TextWrapper.drawText(this.text, (this.left + this.right) / 2,
                    (this.top + this.bottom) / 2, 3, this.fontIndex);
        }
    }

    public final boolean contains(final int x, final int y) {
        // Edges are inclusive, so a default 10 by 10 box at 0,0 accepts x and y from 0 to 10;
        // hidden or inactive buttons never match.
        return this.visible && this.active && x >= this.left && x <= this.right
                && y >= this.top && y <= this.bottom;
    }
}
