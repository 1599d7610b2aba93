/*
 * Draws a framed grid of text items with an optional title, and moves a selection cursor through
 * it in response to keys. Items are stored row by row, so item i*columns+j sits in absolute row i
 * and column j. topRow picks which rows are visible, and paint, handleKey, removeItem and
 * advanceScroll all read and update selectedIndex, topRow and totalRows together. A key that
 * GameCanvas.isSelectKey accepts passes the chosen index to the single static listener, and only
 * the menu last made current draws its cursor. Sizes and positions are in pixels, and centring is
 * measured against the screen size held by iApp.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

    /**
     * Entries are laid out row by row. paint checks indices against items.length while navigation
     * uses itemCount, and the two differ once removeItem has run.
     */
    public String[] items;
    /**
     * Optional text per item, indexed like items and drawn 16 pixels above the selected cell.
     */
    public String[] hints;
    public int originX;
    public  int originY;
    public int rows;
    public int columns;
    /**
     * Static, so every menu shares one listener and setListener on any menu replaces it for all of
     * them.
     */
    public static ClickListener listener;
    public int cellWidth;
    public  int cellHeight;
    /**
     * Linear index of the selected item (row times columns plus column); reset sets it to 0.
     */
    int selectedIndex = -1;
    /**
     * First absolute row drawn; the visible rows run from topRow to topRow+rows-1.
     */
    int topRow;
    /**
     * Rows needed to hold itemCount items, which may be more than the visible rows.
     */
    int totalRows;
    /**
     * When false, no cursor is drawn and handleKey ignores every key, select included.
     */
    public boolean showCursor = true;
    public boolean showFrame = true;
    public boolean enabled = true;
    public boolean needsLayout;
    public boolean active;
    public String title = null;
    private int textInset;
    public int leftPadding;
    static Image borderImage;
    public boolean animating;
    /**
     * Pixels the item text is lifted while advanceScroll animates; after each call it lies between
     * 0 and cellHeight-1.
     */
    int scrollOffset;
    
    int scrollTick;
    public int itemCount;
    int animTick;
    /**
     * The menu whose cursor paint draws; each constructor makes the new menu current.
     */
    static Menu current;
    /**
     * ALIGN_CENTER centres each label across the full menu width; any other value leaves labels at
     * the cell's left edge plus padding.
     */
    public byte alignment;
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_LEFT = 0;
    int pixelOffset = 0;
    public static Image[] tileImages;

    public Menu(String title,String[] labels,
            int screenX, int screenY, int rows,
            int cols, int cW) {
        this.title = title;
        this.items = labels;
        int itemCount = 0;
        if (items == null) {
            itemCount = 0;
        } else {
            itemCount = items.length;
        }
        layout(itemCount, screenX, screenY, rows, cols);
        // Assigned after layout, because layout writes its default of 35 into cellWidth and would
        // otherwise replace the caller's width.
        cellWidth = cW;
        reset();
        // The newest menu takes the cursor over from whichever menu was current before.
        makeCurrent();
    }


    private void layout(int itemCount, int screenX,
            int screenY, int rows, int cols) {
        this.originX = screenX;
        this.originY = screenY;
        this.rows = rows;
        this.columns = cols;
        cellWidth = 35;
        cellHeight = 18;
        needsLayout = true;
        // The tiles are cut once and kept in a static array that all menus share.
        if (tileImages == null) {
            tileImages = GameCanvas.splitTiles(GameCanvas.coPak.getImage("/l.i"), 0, 5, 5);
        }
        
        this.itemCount = itemCount;
        // totalRows holds the number of rows, rounded up. For example, 7 items in 3 columns give
        // 3.
        totalRows = itemCount / this.columns;
        if (totalRows * this.columns < itemCount) {
            totalRows++;
        }
    }

    /**
     * Returns the view to the first row and selects the first item. itemCount is not checked, so
     * getSelectedIndex still reports -1 for an empty menu.
     */
    public void reset() {
        topRow = 0;
        selectedIndex = 0;
    
    }


    /**
     * Forwards a click to the shared listener when one is set; handleKey passes 0 for x0.
     */
    protected final void dispatchClick(int x0, int index) {
        if (listener != null) {
            listener.onClick(this,x0,index);
        }
    }

    public void setListener(ClickListener n) {
        listener = n;
    }

    public void makeCurrent() {
        current = this;
    }

    public void paint(Graphics g) {
        // Each call advances animTick by 70, and it wraps to 0 once it passes 10000.
        animTick += 70;
        if (animTick > 10000) {
            animTick = 0;
        }
        // A title adds 15 pixels above the first row.
        int titleHeight = 0;
        if (title == null) {
            titleHeight = 0;
        } else {
            titleHeight = 15;
        }
        // The frame is filled in dark red and outlined three times, each outline one pixel further
        // in. Example: cellWidth 35, 3 columns, 2 rows and a title give a 113 by 59 box (35*3+8
        // wide, 18*2+8+15 high). An empty or zero-sized menu uses a 6-pixel footer instead of 8.
        if (showFrame) {
            g.setColor(0xAA0000);
            int footerHeight = 8;
            if (rows == 0 || columns == 0 || items == null) {
                footerHeight = 6;
            }
            g.fillRect(originX, originY - 1, cellWidth * columns + 8, cellHeight * rows + footerHeight + titleHeight);
            g.setColor(0x0);
            g.drawRect(originX, originY - 1, cellWidth * columns + 8, cellHeight * rows + footerHeight + titleHeight);
            g.setColor(0xFFFF00);
            g.drawRect(originX + 1, originY, cellWidth * columns + 6, cellHeight * rows + footerHeight + titleHeight - 2);
            g.setColor(0xDE9100);
            g.drawRect(originX + 2, originY + 1, cellWidth * columns + 4, cellHeight * rows + footerHeight + titleHeight - 4);
        }
        if (title != null) {
            g.setColor(GameCanvas.highlightColor);
            GameCanvas.drawText(g, title, originX + 6, originY + 3, 0, 0xFFFF00);
        }
        int rightPadding = 0;
        final int span = 9;
        int y;
        int x;
        int i = 0;
        int j = 0;
        // i is an absolute row index while y uses i-topRow, so scrolled rows are still drawn from
        // the top of the frame.
        for (i = topRow; i < topRow + rows; i++) {

            for (j = 0; j < columns; j++) {
                x = originX + (cellWidth * j) + rightPadding;
                y = originY + (cellHeight * (i - topRow)) + rightPadding;
                if (items != null) {
                    int dx = 0;
                    // shadow first, then the text one pixel up and left
                    g.setColor(0x790000);
                    if (alignment == ALIGN_CENTER && (i * columns) + j < items.length) {
                        // Centres across the whole menu, not across the cell: with a 105-pixel
                        // grid and a 45-pixel label, dx is (105-45)/2-5 = 25.
                        dx = (cellWidth * columns - GameCanvas.stringWidth(items[(i * columns) + j])) / 2 - 5;
                    }
                    if ((i * columns) + j < items.length) {
                        g.drawString(items[(i * columns) + j], x + rightPadding + leftPadding + span + dx + 1, y + titleHeight - scrollOffset + 6, Graphics.LEFT | Graphics.TOP);
                    }
                    g.setColor(0xFFFF00);
                    if (alignment == ALIGN_CENTER && (i * columns) + j < items.length) {
                        dx = (cellWidth * columns - GameCanvas.stringWidth(items[(i * columns) + j])) / 2 - 5;
                    }
                    if ((i * columns) + j < items.length) {
                        g.drawString(items[(i * columns) + j], x + rightPadding + leftPadding + span + dx, y + titleHeight - scrollOffset + 5, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // The cursor is drawn only for the current menu, in the yellow left set by the
                // label pass when items exist.
                if (current == this && selectedIndex == (i * columns) + j && showCursor) {
                    g.drawRect(x + rightPadding + leftPadding + 6, y + titleHeight - scrollOffset + 4, cellWidth - 4, cellHeight - 2);
                    if (hints != null) {
                        // Hints sit 16 pixels above the cell's top and ignore scrollOffset.
                        GameCanvas.drawText(g, hints[(i * columns) + j], x + textInset + leftPadding, y + titleHeight - 16, 0, GameCanvas.highlightColor);
                    }
                }
            }
        }

    }

    /**
     * Returns -1 for an empty menu or when the selection lies beyond itemCount, as can happen
     * after removeItem; handleKey checks for this before dispatching.
     */
    public int getSelectedIndex() {
        if (itemCount > 0 && selectedIndex < itemCount) {
            return selectedIndex;
        } else {
            return -1;
        }
    }

    /**
     * The select click is dispatched before the switch runs. The raw codes -1 to -4 are matched
     * alongside the Canvas game actions and the number keys.
     */
    public void handleKey(int key) {

        if (!showCursor) {
            return;
        }
        if ((GameCanvas.isSelectKey(key)) && (getSelectedIndex() >= 0 && getSelectedIndex() < itemCount)) {
            dispatchClick(0, getSelectedIndex());
        }
        switch (key) {
            case -1:
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                if (totalRows > 1) {
                    // Scrolls up only while the selected row is at most rows/2 rows below topRow,
                    // that is, in the upper half of the view.
                    if (topRow > 0 && selectedIndex / columns - topRow <= rows / 2) {
                        topRow--;
                    }
                    if (selectedIndex >= columns) {
                        selectedIndex -= columns;
                    } else {
                        // Wraps from the first row to the last item and shows the last page.
                        // Example: 7 items in 3 columns with 2 visible rows give totalRows 3, and
                        // moving up from item 1 selects item 6 with topRow 1.
                        selectedIndex = itemCount - 1;
                        if (rows > totalRows) {
                            topRow = 0;
                        } else {
                            topRow = totalRows - rows;
                        }
                    }
                }

                break;
            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if (columns > 1) {
                    if (selectedIndex >= 1) {
                        selectedIndex--;
                    } else {
                        // Wraps from item 0 to the last item; Math.max keeps topRow at 0 when
                        // every row fits.
                        selectedIndex = itemCount - 1;
                        topRow = Math.max(0, totalRows - rows);

                    }

                }
                break;

            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                if (columns > 1) {
                    // Moving right past the last visible item wraps to the first cell and the top
                    // row.
                    if (selectedIndex < Math.min((topRow + rows) * columns, itemCount) - 1) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                        topRow = 0;
                    }
                }
                break;
            case -2:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:

                if (totalRows > 1) {
                    // Scrolls down only while rows remain below the view and selectedIndex minus
                    // topRow is at least half the visible rows.
                    if (totalRows - topRow > rows && selectedIndex - topRow >= rows / 2) {
                        topRow++;
                    }
                    if (selectedIndex < (totalRows - 1) * columns) {
                        // Clamped to the last item: with 7 items in 3 columns, moving down from
                        // item 5 selects item 6 rather than 8.
                        selectedIndex = Math.min(selectedIndex + columns, itemCount - 1);
                    } else {
                        // From the last row the selection wraps to the first item and the top of
                        // the list.
                        selectedIndex = 0;
                        topRow = 0;
                    }
                }


                break;
        }
    }

    /**
     * Shifts later entries one place left without shrinking the array, so the old last entry
     * remains in items at the new itemCount index. Rows are then recounted, the visible rows
     * shrink if fewer remain, and topRow steps back when the view would run past the last row.
     * Example: 7 items in 3 columns become 6, and totalRows drops from 3 to 2.
     */
    public void removeItem(int index) {
        for (int i = index; i < itemCount - 1; i++) {
            items[i] = items[i + 1];
        }
        itemCount--;
        totalRows = itemCount / columns;
        if (totalRows * columns < itemCount) {
            totalRows++;
        }
        if (rows > totalRows) {
            rows = totalRows;
            if (selectedIndex >= totalRows) {
                selectedIndex--;
            }
        }
        if (totalRows - topRow < rows && topRow > 0) {
            topRow--;
            selectedIndex--;
        }
    }

    /**
     * Each call lifts the text one pixel. After cellHeight pixels (18 by default) the offset
     * resets and the next row comes into view. Scrolling stops once the last row is visible, and
     * nothing happens unless animating is set.
     */
    public void advanceScroll() {
        if (!animating) {
            return;
        }
        if (topRow < totalRows - rows) {
            scrollOffset += 1;
            if (scrollOffset >= cellHeight) {
                scrollOffset = 0;
                topRow++;
                scrollTick = 0;
            }
        }
    }

    public void centerHorizontally() {
        // With the 128-pixel screen set by iApp and 3 columns of 35, originX is (128-113)/2 = 7.
        this.originX = (iApp.screenWidth - getContentWidth()) / 2;
    }

    /**
     * Example: 2 rows of 18 with a title give a content height of 67, so originY is (128-67)/2 =
     * 30.
     */
    public void centerVertically() {
        this.originY = (iApp.screenHeight - getContentHeight()) / 2;
    }

    /**
     * Matches the frame width that paint draws.
     */
    public int getContentWidth() {
        return cellWidth * columns + 8;
    }

    public int getContentHeight() {
        int appendY = 0;
        if (title != null) {
            // The title adds its one line, 15 pixels high as paint draws it.
            appendY = 15;
        }

        // Adds 16 pixels to the rows and title, 8 more than the footer paint uses. Example: 2 rows
        // of 18 with a title give 36+15+16 = 67.
        return cellHeight * rows + appendY + 16;
    }
}
