package app.menu3;

import app.model.GameApp;
import app.model.TextUtil;
import javax.microedition.lcdui.Graphics;
import sprite.Renderer;
import sprite.Sprite;

// purpose : represents a menu item that can be drawn on the screen.

public class MenuItem {

    protected int top; // Top position of the menu item
    protected int left; // Left position of the menu item
    protected int bottom; // Bottom position of the menu item
    protected int right; // Right position of the menu item
    /**
     * When set, the label shows for 350 ms of every 700 ms.
     */
    protected boolean blinking = false; // Blinking state
    protected String label = null; // Label text
    protected int labelFontId = 0; // Font ID for the label
    /**
     * Screens look widgets up by this id. 1 and 2 are the soft keys, 100 and 101 the scroll
     * arrows, and 1000 and above are dynamic list items.
     */
    protected int itemId; // Unique ID for the menu item
    protected boolean enabled; // Enabled state of the menu item
    protected boolean visible; // Visible state of the menu item
    protected boolean selected; // Selected state of the menu item
    protected boolean highlighted;

    protected Screen owner = null; // Owner screen
    /**
     * Index 0 is normal, 1 is selected and 2 is disabled. It is null when any sprite given to the
     * constructor is missing.
     */
    protected Sprite images[] = null; // Array of images for the menu item
    protected Sprite extraImage = null; // Additional image

    // Sets the blinking state of the menu item
    public final void setBlinking(boolean blinking) {
        this.blinking = blinking;
    }

    // Constructor for default MenuItem
    public MenuItem() {
        this.selected = false;
        this.highlighted = false;
        this.visible = true;
        this.enabled = true;
    }

    // Constructor for MenuItem with specified parameters
    public MenuItem(int x, int y, Sprite normalImage, Sprite selImage, Sprite disabledImage, int itemId) {
        this.itemId = itemId;
        this.top = y;
        this.left = x;

        if ((normalImage != null) && (selImage != null) && (disabledImage != null)) {
            images = new Sprite[3];
            images[0] = normalImage;
            images[1] = selImage;
            images[2] = disabledImage;
            bottom = top + images[0].getHeight();
            right = left + images[0].getWidth();
        } else {
            images = null;
            bottom = top + 10;
            right = left + 10;
        }

        this.itemId = itemId;
        selected = false;

        visible = true;
        enabled = true;
    }

    // Sets the owner screen
    public final void setOwner(Screen owner) {
        this.owner = owner;
    }

    // Sets the top position of the menu item and adjusts bottom position accordingly
    public void setTop(int top) {
        int h = this.bottom - this.top;
        this.top = top;
        this.bottom = this.top + h;
    }

    // Sets the label of the menu item
    public final void setLabel(String label) {
        this.label = label;
    }

    // Resets the label font ID
    public final void resetLabelFont(int fontId) {
        labelFontId = 0;
    }

    // Returns the unique ID of the menu item
    public final int getItemId() {
        return this.itemId;
    }

    // Sets the selected state of the menu item
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // Returns the selected state of the menu item
    public boolean isSelected() {
        return this.selected;
    }

    // Plain menu items never stay highlighted; this always clears the state
    public void setHighlighted(boolean highlighted) {
        this.highlighted = false;
    }

    // Returns the highlight state of the menu item
    public boolean isHighlighted() {
        return this.highlighted;
    }


    // Sets the visible state of the menu item
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    // Draws the menu item on the screen
    public void draw() {
        // Nothing is drawn unless visible. A null images array throws here once visible.
        if (this.visible == true) {
            if (!enabled) {
                if (images[2] != null) {
                    Renderer.drawImage(images[2], left, top, Graphics.LEFT | Graphics.TOP);
                }
            } else if (!selected && (images[0] != null)) {
                Renderer.drawImage(images[0], left, top, Graphics.LEFT | Graphics.TOP);
            } else {
                if (selected && (images[1] != null)) {
                    Renderer.drawImage(images[1], left, top, Graphics.LEFT | Graphics.TOP);
                }
            }

            if ((label != null) && (label.length() > 0)) {
                // Hides the label during the second half of each 700 ms cycle.
                if (!blinking || ((GameApp.getTimeMillis() % 700) < 350)) {
                    // Draw item label
                    TextUtil.drawText(label, (left + right) / 2, (top + bottom) / 2, Graphics.VCENTER | Graphics.HCENTER, labelFontId);
                }
            }
        }
    }

    // Checks if the given x and y coordinates are within the menu item's bounds
    public final boolean contains(int x, int y) {
        if (this.visible && this.enabled && x >= this.left && x <= this.right && y >= this.top && y <= this.bottom) {
            return true;
        }
        return false;
    }
}
