/*
 * A vertical menu of text rows, each a button with id 1000 plus its row index, with bouncing up
 * and down arrows (ids 100 and 101) shown only when rows lie beyond the visible window. The window
 * is the range firstVisible up to but not including endVisible, visibleCount rows long, each row
 * 38 pixels tall. Keys move selectedRow and slide the window, wrapping at both ends; advance then
 * hides every row, places and shows the rows in the window and toggles the arrows. Activating a
 * row calls the abstract onSelect.
 */
package app.screen;

import app.engine.GameMain;
import app.image.SpriteImage;
import app.midlet.ImageAssets;
import java.util.Vector;

public abstract class ListMenu extends Screen {

    private Vector rows;
    /**
     * firstVisible is inclusive and endVisible exclusive; visibleCount is the window length fixed
     * at construction and used to restore the window on clear and on wraps.
     */
    private int firstVisible;
    private int endVisible;
    private boolean wrap;
    protected int selectedRow;
    private int visibleCount;

    public ListMenu() {
        this.rows = new Vector();
        this.firstVisible = 0;
        this.endVisible = 0;
        this.wrap = true;
        this.selectedRow = 0;
        this.visibleCount = 0;
        this.transitioning = false;
        // padding starts as the list height in pixels; a height of 200 fits 200 / 38 = 5 rows,
        // which becomes both endVisible and visibleCount.
        this.padding = height;
        this.firstVisible = 0;
        this.selectedRow = 0;
        // each row is 38 pixels tall
        this.endVisible = this.padding / 38;
        this.visibleCount = this.endVisible;
        // The up arrow sits one row height above the list and the down arrow just below its bottom
        // edge.
        int arrowY = this.y - 38;
        int downArrowY = this.y + this.height;
        this.removeItem(100);
        this.removeItem(101);
        final int arrowX = GameMain.screenWidth / 2 - ImageAssets.arrowUp.getWidth()
                / 2;
        final BouncingButton upArrow = new BouncingButton(arrowX, arrowY,
                ImageAssets.arrowUp, ImageAssets.arrowUpSelected, 100);
        upArrow.setScreen(this);
        float amplitude = 1.0f;
        upArrow.setAmplitude(amplitude);
        this.addItem(upArrow);
        upArrow.setVisible(true);
        arrowY = downArrowY;
        final BouncingButton downArrow = new BouncingButton(arrowX, arrowY,
                ImageAssets.arrowDown, ImageAssets.arrowDownSelected, 101);
        downArrow.setScreen(this);
        downArrow.setAmplitude(-amplitude);
        this.addItem(downArrow);
        downArrow.setVisible(true);
    }

    public final void updateState() {
    }

    public final void advance(final float dt) {
        super.advance(dt);
        // Runs every frame: after deactivateAll, the selected row's button is looked up by its id,
        // 1000 plus the row.
        this.deactivateAll();
        final Button item = this.getItem(1000 + this.selectedRow);
        if (item != null) {
            item.setFocused(true);
        }
        int size = this.rows.size();
        int padding;
        for (int i = 0; i < size; ++i) {
            ((MenuItem) this.rows.elementAt(i)).setVisible(false);
        }
        // Leftover height is split evenly above and below the rows; when not all rows fit, only
        // the window's rows are counted. With padding 200 and 3 rows, (200 - 114) / 2 = 43 pixels
        // go above the first row.
        padding = this.padding - this.rows.size() * 38;
        if (padding < 0) {
            padding = this.padding - (this.endVisible - this.firstVisible) * 38;
        }
        padding /= 2;
        for (int j = this.firstVisible; j < this.endVisible
                && j < this.rows.size(); ++j) {
            // Rows outside the window stay hidden by the loop above; each shown row sits 38 pixels
            // below the previous one, offset by maxItems.
            final int top = this.y + this.maxItems + padding + (j - this.firstVisible)
                    * 38;
            final Button button = (MenuItem) this.rows.elementAt(j);
            button.setVisible(true);
            button.setTop(top);
        }
        // The up arrow shows only when rows are hidden above the window, the down arrow only when
        // rows remain below it.
        if (this.firstVisible == 0) {
            this.getItem(100).setVisible(false);
        } else {
            this.getItem(100).setVisible(true);
        }
        if (this.endVisible >= this.rows.size()) {
            this.getItem(101).setVisible(false);
        } else {
            this.getItem(101).setVisible(true);
        }
    }

    public final void onLeave() {
        // Leaving resets maxItems and padding so the next layout starts from the full height.
        this.maxItems = 0;
        this.padding = this.height;
    }

    public boolean onSelectKey() {
        return false;
    }

    public boolean onRightKey() {
        return false;
    }

    public abstract void onSelect(final int row);

    public final void clear() {
        // The rows added next start with the first one selected and shown.
        this.firstVisible = 0;
        this.endVisible = this.visibleCount;
        this.selectedRow = 0;
        this.rows.removeAllElements();
        this.removeTransientItems(1000);
    }

    /**
     * Plain rows use the menu button icon for both the normal and inactive states and do not
     * blink; the two-argument form makes the row blink whatever b holds.
     */
    public final void addItem(final String text) {
        final SpriteImage selectedIcon = ImageAssets.menuButtonSelected;
        final SpriteImage icon = ImageAssets.menuButton;
        this.addItemWithIcons(text, icon, selectedIcon, icon, false);
    }

    public final void addItem(final String text, final boolean b) {
        final SpriteImage selectedIcon = ImageAssets.menuButtonSelected;
        final SpriteImage icon = ImageAssets.menuButton;
        this.addItemWithIcons(text, icon, selectedIcon, icon, true);
    }

    private void addItemWithIcons(final String text, final SpriteImage normalIcon,
            final SpriteImage selectedIcon, final SpriteImage disabledIcon,
            final boolean blinking) {
        // menu item ids start at 1000
        final int id = this.rows.size() + 1000;
        int left = 0;
        if (normalIcon != null) {
            left = (GameMain.screenWidth - normalIcon.getWidth()) / 2;
        }
        final MenuItem menuItem = new MenuItem(left, 0, normalIcon, selectedIcon, disabledIcon, id);
        menuItem.setText(text);
        menuItem.resetFontIndex(0);
        menuItem.setBlinking(blinking);
        this.addItem(menuItem);
        this.rows.addElement(menuItem);
    }

    /**
     * With selected true the item is selected by id and selectedRow follows it when it is a row;
     * with selected false the arrow ids page instead.
     */
    public boolean setItemSelected(final int id, final boolean selected) {
        if (selected) {
            final Button item = this.getItem(id);
            this.deselectAll();
            item.setSelected(true);
            item.setFocused(true);
            // Arrow ids are below 1000 and leave selectedRow unchanged.
            if (id >= 1000) {
                this.selectedRow = id - 1000;
            }
            return true;
        }
        if (id == 100) {
            this.onMenuKey();
            return true;
        }
        if (id == 101) {
            this.onCancelKey();
            return true;
        }
        return false;
    }

    public final boolean onPageUpKey() {
        Button arrow = this.getItem(100);
        if (arrow != null) {
            arrow.setSelected(true);
        }
        return true;
    }

    public final boolean onPageDownKey() {
        Button arrow = this.getItem(101);
        if (arrow != null) {
            arrow.setSelected(true);
        }
        return true;
    }

    public final boolean onMenuKey() {
        if (this.wrap) {
            // Moves the highlight up one row, sliding the window up by one when the highlight
            // leaves its top.
            if (this.selectedRow > 0) {
                --this.selectedRow;
                if (this.selectedRow < this.firstVisible) {
                    --this.firstVisible;
                    --this.endVisible;
                    if (this.firstVisible < 0) {
                        this.endVisible += -1 * this.firstVisible;
                        this.firstVisible = 0;
                    }
                }
            } else {
                // wrap around to the last item
                this.selectedRow = this.rows.size() - 1;
                // With 8 rows and a window of 5, going up from row 0 selects row 7 and shows rows
                // 3 to 7; with 3 rows the start would be -2, so the window is reset to run from 0
                // to 5.
                this.endVisible = this.selectedRow + 1;
                this.firstVisible = this.endVisible - this.visibleCount;
                if (this.firstVisible < 0) {
                    this.firstVisible = 0;
                    this.endVisible = this.visibleCount;
                }
            }
        }
        return true;
    }

    public final boolean onCancelKey() {
        if (this.wrap) {
            final int size = this.rows.size();
            // Moves the highlight down; passing endVisible slides the window down one row, so with
            // a window of 0 to 5, reaching row 5 shows rows 1 to 5.
            if (this.selectedRow < size - 1) {
                ++this.selectedRow;
                if (this.selectedRow >= this.endVisible) {
                    ++this.firstVisible;
                    ++this.endVisible;
                }
            } else {
                // wrap around to the first item
                this.firstVisible = 0;
                this.selectedRow = 0;
                this.endVisible = this.visibleCount;
            }
        }
        return true;
    }

    public final boolean onAltKey() {
        // wrap gates the key actions in this class, so with it false the keys do nothing but still
        // report handled.
        if (this.wrap && this.selectedRow != -1) {
            this.onSelect(this.selectedRow);
        }
        return true;
    }
}
