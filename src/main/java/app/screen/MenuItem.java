/*
 * A Button variant that draws one of three icons, chosen by its active and focused state, and
 * centres its text over the button bounds.
 */
package app.screen;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.SpriteImage;

public final class MenuItem extends Button {


    public MenuItem() {
    }

    public MenuItem(int x, int y, SpriteImage idleIcon, SpriteImage focusedIcon, SpriteImage inactiveIcon, int id) {
        super(x, y, idleIcon, focusedIcon, inactiveIcon, id);
    }

    public final void setSelected(boolean value) {
        selected = false;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setFocused(boolean focus) {
        focused = focus;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final void draw() {
        if (visible) {
            int px, py;

            // Choose sprite icon; an item built without all three icons shows only its text
            if (icons == null) {
            } else if (!active) {
                // Not clickable
                if (icons[2] != null) {
                    // Inactive items use the third icon; when it is null nothing is drawn behind
                    // the text.
                    GraphicsHelper.drawImage(icons[2], left, top, 20);
                }
            } else if (!focused && icons[0] != null) {
                GraphicsHelper.drawImage(icons[0], left, top, 20);
            } else if (focused && icons[1] != null) {
                GraphicsHelper.drawImage(icons[1], left, top, 20);
            }

            // Draw blinking text
            if (text != null && text.length() > 0) {
                // With blinking set, the text shows only in the first 350 ms of each 700 ms cycle:
                // at now() 1400 it shows, at 1750 it hides.
                boolean blink = !blinking || (GameMain.now() % 700L < 350L);
                if (blink) {
                    px = (left + right) / 2;
                    py = (top + bottom) / 2;
                    TextWrapper.drawText(text, px, py, 3, fontIndex);
                }
            }
        }
    }
}
