/*
 * A scrolling single-column list of labelled rows, each in a 40-pixel slot, with arrow buttons at
 * ids 100 and 101. Rows get ids 1000 plus their index. selectedIndex, scrollStart and scrollEnd
 * are the shared state: the move methods change them, and each advance turns them into the row
 * highlight, the visible rows and their positions, and the arrow visibility. Key releases and
 * pointer releases on the arrows both go through onMoveUp and onMoveDown, which wrap at either
 * end, and onSelect passes the current index to the subclass's onItemSelected.
 */
package app.menu3;

import app.midlet2.MenuImages;
import app.model.GameApp;
import java.util.Vector;
import sprite.Sprite;

public abstract class ListMenu extends Screen {

    /**
     * Holds the ListItem rows in order. Each row is also registered as a widget, so clearItems
     * removes rows from both lists.
     */
    private Vector items = new Vector();
    private int scrollStart = 0;
    /**
     * Exclusive end of the visible row window; scrollStart is its inclusive start.
     */
    private int scrollEnd = 0;
    private boolean enabled = true;
    protected int selectedIndex = 0;
    /**
     * Rows per page, used to rebuild the window after clearing or wrapping.
     */
    private int pageSize = 0;

    public ListMenu() {
        transparent = false;

        availableHeight = panelHeight;

        scrollStart = 0;
        selectedIndex = 0;

        // With Screen's default layout the panel is 400 pixels tall, which gives 10 rows per page.
        scrollEnd = availableHeight / 40;
        pageSize = scrollEnd;

        int size = items.size();

        int buttonX;
        int buttonY;
        // The up arrow sits 40 pixels above the panel, and the down arrow at top + panelHeight -
        // 16.
        int upperBound = top - 40;
        int lowerBound = top - 20 + panelHeight + 24 - 20;
     
        ArrowButton btn;

        removeWidget(100);
        removeWidget(101);

        buttonX = ((GameApp.screenWidth / 2) - (MenuImages.arrowUp.getWidth() / 2));
        buttonY = upperBound;

        btn = new ArrowButton(buttonX, buttonY, MenuImages.arrowUp, MenuImages.arrowUpSelected, 100);
        // The owner must be set here because ArrowButton.draw reads the owner's elapsed time.
        btn.setOwner(this);
        btn.setWobbleScale(1f);
        addWidget(btn);
        btn.setVisible(true);

        buttonY = lowerBound;
        btn = new ArrowButton(buttonX, buttonY, MenuImages.arrowDown, MenuImages.arrowDownSelected, 101);
        btn.setOwner(this);
        // A negative scale makes the down arrow bob opposite to the up arrow.
        btn.setWobbleScale(-1f);
        addWidget(btn);
        btn.setVisible(true);
    }

    /**
     * Left empty because rows and arrows are widgets, which Screen.paint draws after render.
     */
    public final void render() {

    }

    public final void advance(float deltaTime) {
        super.advance(deltaTime);

        MenuItem item;
        // Clearing every highlight first leaves only the selected row highlighted. The arrows
        // inherit MenuItem.setHighlighted and so never keep one anyway.
        clearHighlights();
  
        item = findWidget(1000 + selectedIndex);
        if (item != null) {
            item.setHighlighted(true);
        }

        
        // make all invisible
        int size = items.size();
        // All rows are hidden first so that only the rows in the current window are shown and
        // hit-tested.
        for (int i = 0; i < size; i++) {
            ((ListItem) items.elementAt(i)).setVisible(false);
        }

        // Centres the rows vertically. For example, 4 rows in 400 pixels start at (400 - 160) / 2
        // = 120. When the list overflows, the full window is centred instead: 10 rows give 0.
        int startY = (this.availableHeight - (this.items.size() * 40));
        if (startY < 0) {
            startY = (this.availableHeight - ((scrollEnd - scrollStart) * 40));
        }
        startY /= 2;
        // Also stops at the list end when the window reaches past the last row, as it does after a
        // wrap on a short list.
        for (int i = scrollStart; i < scrollEnd && i < items.size(); i++) {
            int currY = startY + (this.top + this.offsetY);
            currY += (i - scrollStart) * 40;

            // make visible
            item = (ListItem) items.elementAt(i);

            item.setVisible(true);
            item.setTop(currY);
        }

        // The up arrow shows only when rows are scrolled off above.
        if (scrollStart == 0) {
            MenuItem btn = findWidget(100);
            btn.setVisible(false);
        } else {
            MenuItem btn = findWidget(100);
            btn.setVisible(true);
        }

        // The down arrow hides once the window reaches the last row.
        if (scrollEnd >= items.size()) {
            MenuItem btn = findWidget(101);
            btn.setVisible(false);
        } else {
            MenuItem btn = findWidget(101);
            btn.setVisible(true);
        }
    }

    public final void onShow() {
        offsetY = 0;
        availableHeight = panelHeight;
    }


    public boolean onLeftKey() {
        return false;
    }


    public boolean onRightKey() {
        return false;
    }

    public abstract void onItemSelected(int index);

    public final void clearItems() {
        items.removeAllElements();
        // Removes every widget whose id is 1000 or more, which means all the rows and leaves the
        // arrows and soft keys in place.
        removeDynamicWidgets(1000);
        // The selection and the scroll window start again at the first row, as in a new list.
        scrollStart = 0;
        scrollEnd = pageSize;
        selectedIndex = 0;
    }

    public final void addItem(String label) {
        boolean leftColumn = items.size() % 2 == 0;

        Sprite normal = leftColumn ? MenuImages.menuButtonGray : MenuImages.menuButtonGray;
        Sprite highlighted = MenuImages.menuButtonSelect;
        // The normal sprite also becomes the row's third image, which ListItem draws when the row
        // is disabled.
        Sprite selected = normal;
        addItemInternal(label, normal, highlighted, selected, false);
    }

    /**
     * Adds an item that blinks when blinks is true.
     */
    public final void addItem(String label, boolean blinks) {
        boolean leftColumn = items.size() % 2 == 0;

        Sprite normal = leftColumn ? MenuImages.menuButtonGray : MenuImages.menuButtonGray;
        Sprite highlighted = MenuImages.menuButtonSelect;
        Sprite selected = normal;
        addItemInternal(label, normal, highlighted, selected, blinks);
    }

    private void addItemInternal(String label, Sprite normal, Sprite highlighted, Sprite selected, boolean blinks) {
        // The id is taken before the append, giving 1000, 1001 and so on. These match the indices
        // only because rows are appended in order and cleared together.
        int id = 1000 + items.size();
        int x = 0;
        if (normal != null) {
            // Rows are centred horizontally. y stays 0 here because advance positions each visible
            // row every frame.
            x = (GameApp.screenWidth - normal.getWidth()) / 2;
        }
        int y = 0;
        MenuItem item = new ListItem(x, y, normal, highlighted, selected, id);
        item.setLabel(label);
        // resetLabelFont always sets font 0, whatever it is passed.
        item.resetLabelFont(0);
        item.setBlinking(blinks);
        addWidget(item);
        items.addElement(item);
    }

    /**
     * A press records the row under the pointer as selectedIndex and highlights it. A release on an
     * arrow moves the selection by one.
     */
    public boolean activateItem(int id, boolean pressed) {
        MenuItem item;

        if (pressed) {
            item = findWidget(id);
            deselectAll();
            item.setSelected(true);
            if (id >= 1000) {
                selectedIndex = id - 1000;
                // Rows are never selected, so the release finds the pressed row by its highlight,
                // which must move now when the release comes before the next advance.
                clearHighlights();
                item.setHighlighted(true);
            }
            return true;
        }

        if (id == 100) {
            return onMoveUp();
        }

        if (id == 101) {
            return onMoveDown();
        }
        return false;
    }

    /**
     * A key press marks the up arrow selected so it draws its selected sprite. On release,
     * handleKey clears the selection and calls onMoveUp.
     */
    public final boolean onArrowUp() {
        MenuItem btn = findWidget(100);
        if (btn != null) {
            btn.setSelected(true);
        }
        return true;
    }
  

    public final boolean onArrowDown() {
        MenuItem btn = findWidget(101);
        if (btn != null) {
            btn.setSelected(true);
        }
        return true;
    }


    public final boolean onMoveUp() {
        if (this.enabled == true) {
            if (selectedIndex > 0) {
                selectedIndex -= 1;

                // adjust scroll boundaries
                if (selectedIndex < scrollStart) {
                    // The window slides up by one row when the selection moves above it.
                    --scrollStart;
                    --scrollEnd;
                    if (scrollStart < 0) {
                        scrollEnd += -1 * scrollStart;
                        scrollStart = 0;
                    }
                }
            } else {
                // Wrapping from the first row to the last. With 25 rows and a page of 10, the
                // selection becomes 24 and the window 15 to 25. With 4 rows the start would be -6,
                // so the window is reset to 0 to 10.
                int size = items.size();
                selectedIndex = size - 1;
                scrollEnd = selectedIndex + 1;
                scrollStart = scrollEnd - pageSize;

                if (scrollStart < 0) {
                    scrollStart = 0;
                    scrollEnd = pageSize;
                }
            }
        }
        return true;
    }

    public final boolean onMoveDown() {
        if (this.enabled == true) {
            int size = items.size();
            if (selectedIndex < (size - 1)) {
                selectedIndex += 1;

                // adjust scroll boundaries
                if (selectedIndex >= scrollEnd) {
                    ++scrollStart;
                    ++scrollEnd;
                }
            } else {
                // Wrapping from the last row back to the first row and the first page.
                selectedIndex = scrollStart = 0;
                scrollEnd = pageSize;
            }
        }
        return true;
    }

    public final boolean onSelect() {
        if ((this.enabled == true) && (this.selectedIndex != -1)) {
            onItemSelected(selectedIndex);
        }
        return true;
    }
    
}
