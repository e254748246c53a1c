/*
 * A list row drawn with one of three sprites: the third when disabled, the second when highlighted
 * and the first otherwise, with its label centred over its bounds and optionally blinking.
 * Highlighting marks the current row, because setSelected leaves selected false whatever it is
 * passed.
 */
package app.menu3;

import app.model.GameApp;
import app.model.TextUtil;
import javax.microedition.lcdui.Graphics;
import sprite.Renderer;
import sprite.Sprite;

public final class ListItem extends MenuItem {

    public ListItem() {
        super();
    }

    public ListItem(int x, int y, Sprite normalImage, Sprite highlightedImage, Sprite selectedImage, int itemId) {
        super(x, y, normalImage, highlightedImage, selectedImage, itemId);
    }


    public final void setSelected(boolean selected) {
        // The argument is ignored, so a row never reports selected, and Screen.handlePointer finds
        // a pressed row through isHighlighted instead.
        this.selected = false;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setHighlighted(boolean highlighted) {
        // Overrides MenuItem, whose version always clears the flag, so rows can hold a highlight.
        this.highlighted = highlighted;
    }

    public final boolean isHighlighted() {
        return this.highlighted;
    }

    public final void draw() {

        if (this.visible == true) {
            if (!enabled) {
                if (images[2] != null) {
                    Renderer.drawImage(images[2], left, top, Graphics.LEFT | Graphics.TOP);
                }
            } else if (!highlighted && (images[0] != null)) {
                Renderer.drawImage(images[0], left, top, Graphics.LEFT | Graphics.TOP);
            } else {
                if (highlighted && (images[1] != null)) {
                    Renderer.drawImage(images[1], left, top, Graphics.LEFT | Graphics.TOP);
                }
            }

            if ((this.label != null) && (this.label.length() > 0)) {
                // Blinking uses a 700 ms cycle and shows the label for the first 350 ms. For
                // example, it is drawn from 1400 to 1749 ms and hidden from 1750 to 2099 ms.
                if (!this.blinking || ((GameApp.getTimeMillis() % 700) < 350)) {
                    // draw item label
                    TextUtil.drawText(label, (left + right) / 2, (top + bottom) / 2, Graphics.VCENTER | Graphics.HCENTER, labelFontId);
                }
            }
        }
    }
}
